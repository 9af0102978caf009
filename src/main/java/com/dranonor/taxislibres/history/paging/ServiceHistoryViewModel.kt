/*
 * Holds the paged service-history stream for a screen. init builds a HistoryRepository from the
 * Room database and a RepositoryTaxisLibres, and searchServicesById returns paged records for a
 * query. Asking again with the same query reuses the previous stream. cachedIn keeps loaded pages
 * in viewModelScope, so they survive configuration changes and are cancelled when the ViewModel is
 * cleared.
 */
package com.dranonor.taxislibres.history.paging

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.dranonor.taxislibres.history.dbservicehistoryroom.ServicesHistoryRoomDatabase
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.history.repository.HistoryRepository
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.tools.LogTaxisLibres

class ServiceHistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG: String = ServiceHistoryViewModel::class.java.simpleName
    private var dataBase: ServicesHistoryRoomDatabase
    private var historyRepository: HistoryRepository
    private var repositoryTaxisLibres: RepositoryTaxisLibres


    init {
        repositoryTaxisLibres = RepositoryTaxisLibres()
        dataBase = ServicesHistoryRoomDatabase.getDatabase(application)
        historyRepository = HistoryRepository(repositoryTaxisLibres, dataBase)
    }

    private var currentQueryValue: String? = null

    private var currentSearchResult: LiveData<PagingData<Content>>? = null

    fun searchServicesById(queryString: String): LiveData<PagingData<Content>> {
        LogTaxisLibres.i(TAG, "searchRepo")
        val lastResult = currentSearchResult
        // Reusing the cached stream for a repeated query keeps the pages already loaded instead of
        // restarting from the first page, e.g. when the screen observes again after rotation.
        if (queryString == currentQueryValue && lastResult != null) {
            return lastResult
        }
        currentQueryValue = queryString
        val newResult: LiveData<PagingData<Content>> =
            historyRepository.getSearchResultStream(queryString).cachedIn(viewModelScope)
        currentSearchResult = newResult
        LogTaxisLibres.i(TAG, "newResult $currentSearchResult")
        // currentSearchResult was just assigned newResult, so the non-null assertion holds.
        return currentSearchResult!!
    }
}
