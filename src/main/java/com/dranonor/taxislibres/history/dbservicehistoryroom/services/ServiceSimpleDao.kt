/*
 * Room access to the cached ride history. It covers the mediator's inserts and clears, plus a
 * hand-built PagingSource that reads newest-first pages by row offset. Its keys are row offsets,
 * not backend page numbers. The source invalidates itself when services_history changes, so Paging
 * builds a new one.
 */
package com.dranonor.taxislibres.history.dbservicehistoryroom.services

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.InvalidationTracker
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase

@Dao
abstract class ServiceSimpleDao(private val database: RoomDatabase) {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(services: List<Content>)

    @Query("SELECT * FROM services_history ORDER BY fecha DESC LIMIT :limit OFFSET :offset")
    abstract suspend fun getServices(limit: Int, offset: Int): List<Content>

    @Query("DELETE FROM services_history")
    abstract suspend fun clearServices()

    /** The saved history, newest first, read a page at a time; a change to the table starts it over. */
    fun getListService(): PagingSource<Int, Content> = object : PagingSource<Int, Content>() {
        // Held in a field because addWeakObserver keeps only a weak reference, so the observer
        // lives as long as this source does.
        private val observer = object : InvalidationTracker.Observer("services_history") {
            override fun onInvalidated(tables: Set<String>) = invalidate()
        }

        init {
            database.invalidationTracker.addWeakObserver(observer)
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
            val key = params.key ?: 0
            // A prepend key is where the shown rows start, so it loads the rows just before it.
            val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
            val offset = key - if (params is LoadParams.Prepend) limit else 0
            val services = getServices(limit, offset)
            return LoadResult.Page(
                data = services,
                prevKey = if (offset == 0) null else offset,
                nextKey = if (services.size < limit) null else offset + services.size
            )
        }

        // Example: anchor 50 with initialLoadSize 60 restarts at offset 20, leaving the anchor
        // mid-page. Near the top the key clamps to 0.
        override fun getRefreshKey(state: PagingState<Int, Content>): Int? =
            state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
    }
}
