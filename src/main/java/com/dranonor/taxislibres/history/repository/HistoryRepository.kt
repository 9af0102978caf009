/*
 * Builds a paged LiveData stream of Content rows that are always read from the Room database,
 * while a remote mediator fetches network pages for the query and writes them into that database.
 * The UI therefore observes only local data, and network results reach it through the database.
 */
package com.dranonor.taxislibres.history.repository

import androidx.lifecycle.LiveData
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.liveData

import com.dranonor.taxislibres.history.dbservicehistoryroom.ServicesHistoryRoomDatabase
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.history.paging.mediator.ServiceContentRemoteMediator
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.tools.LogTaxisLibres

class HistoryRepository(
        private val service: RepositoryTaxisLibres,
        private val database: ServicesHistoryRoomDatabase,
) {
    private val TAG = HistoryRepository::class.java.simpleName

    @OptIn(ExperimentalPagingApi::class)
    fun getSearchResultStream(query: String): LiveData<PagingData<Content>> {
        LogTaxisLibres.d(TAG, "New query: $query")
        // Paging needs a fresh PagingSource each time the current one is invalidated, such as
        // after the mediator inserts rows, so a factory is passed rather than one instance. The
        // DAO call takes no query, so the query only steers the mediator.
        val pagingSourceFactory = { database.serviceSimpleDao().getListService() }

        return Pager(
                config = PagingConfig(
                        pageSize = NETWORK_PAGE_SIZE,
                        enablePlaceholders = false
                ),
                remoteMediator = ServiceContentRemoteMediator(
                        query,
                        service,
                        database
                ),
                pagingSourceFactory = pagingSourceFactory
        ).liveData
    }

    companion object {
        private const val NETWORK_PAGE_SIZE = 20
    }
}
