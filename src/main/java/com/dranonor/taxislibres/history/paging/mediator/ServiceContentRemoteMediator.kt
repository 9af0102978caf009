/*
 * RemoteMediator for the history list. On refresh it fetches page 0, and on append it fetches the
 * page after the one the last shown ride came in. It writes the rides and their page keys into
 * Room in one transaction, and the list reads only from Room through ServiceSimpleDao. Prepend
 * never fetches anything.
 */
package com.dranonor.taxislibres.history.paging.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.dranonor.taxislibres.history.dbservicehistoryroom.ServicesHistoryRoomDatabase
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.RemoteKeys
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import java.io.IOException

/** Pages are counted from zero. */
private const val STARTING_PAGE_INDEX = 0

/**
 * Fetches the rider's history page by page from the backend into Room when the list runs out of
 * rows; a refresh starts again from the first page.
 */
@OptIn(ExperimentalPagingApi::class)
class ServiceContentRemoteMediator(
    private val query: String,
    private val service: RepositoryTaxisLibres,
    private val database: ServicesHistoryRoomDatabase
) : RemoteMediator<Int, Content>() {

    override suspend fun load(loadType: LoadType, state: PagingState<Int, Content>): MediatorResult {
        val page = when (loadType) {
            LoadType.REFRESH -> STARTING_PAGE_INDEX
            LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
            LoadType.APPEND -> {
                val last = state.lastItemOrNull()
                    ?: return MediatorResult.Success(endOfPaginationReached = true)
                // Needs a RemoteKeys row for the last ride. If there is none, or its nextKey is
                // null after the last page, paging ends.
                database.remoteKeysDao().remoteKeysServiceId(last.id)?.nextKey
                    ?: return MediatorResult.Success(endOfPaginationReached = true)
            }
        }
        return try {
            val response = service.getServiceHistory(query, page)
                ?: return MediatorResult.Error(IOException("No history page $page"))
            val services = response.content.orEmpty()
            // Paging stops when the backend marks the page as last or sends no rides.
            val endOfPaginationReached = response.last || services.isEmpty()
            database.withTransaction {
                // Clearing in the same transaction as the insert keeps the list from seeing an
                // empty table between the two.
                if (loadType == LoadType.REFRESH) {
                    database.remoteKeysDao().clearRemoteKeys()
                    database.serviceSimpleDao().clearServices()
                }
                // Every ride of a page gets the same keys. Example: page 2 that is not last gives
                // prevKey 1 and nextKey 3.
                val prevKey = if (page == STARTING_PAGE_INDEX) null else page - 1
                val nextKey = if (endOfPaginationReached) null else page + 1
                database.remoteKeysDao().insertAll(services.map { RemoteKeys(it.id, prevKey, nextKey) })
                database.serviceSimpleDao().insertAll(services)
            }
            MediatorResult.Success(endOfPaginationReached = endOfPaginationReached)
        } catch (exception: Exception) {
            MediatorResult.Error(exception)
        }
    }
}
