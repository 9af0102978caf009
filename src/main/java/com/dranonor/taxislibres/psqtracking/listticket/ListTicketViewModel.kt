/*
 * Holds two LiveData sources for the ticket-list screen. One is filled by a network request
 * through RepositoryTaxisLibres, and the other is read from the local database through
 * RepositoryServiceDataBase. The database stream is obtained once at construction. Tickets arrive
 * only after tickets() has created their LiveData and getTickets has been called.
 */
package com.dranonor.taxislibres.psqtracking.listticket

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.ticket.ResponseListTickets
import com.dranonor.taxislibres.repository.RepositoryServiceDataBase
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import kotlinx.coroutines.launch

class ListTicketViewModel (application: Application): AndroidViewModel(application){
    private var responseTickets: MutableLiveData <ResponseListTickets>? = null
    private val repositoryTaxisLibres  = RepositoryTaxisLibres()

    private var repoDatabaseService: RepositoryServiceDataBase? = null
// BD RELATED
    private var serviceHBd: LiveData<ServiceBd>?
    init {
        repoDatabaseService= RepositoryServiceDataBase(application)
        // Queried once here with "CUMPLIDO" as the argument, and getService hands out this same
        // object rather than querying again.
        serviceHBd = repoDatabaseService?.getLastService("CUMPLIDO")
    }

    /*
       API RESPONSE
        */
    fun tickets(): LiveData<ResponseListTickets> {
        // Created lazily, so repeated calls return the same object for the life of the view model.
        if (responseTickets == null) {
            responseTickets = MutableLiveData()
        }

        return responseTickets as MutableLiveData<ResponseListTickets>
    }
    /*
       API Request
        */
    fun getTickets(phoneNumber: String){
        viewModelScope.launch {
            // The safe call drops the result if tickets() was never called. viewModelScope runs on
            // the main dispatcher, so setting value directly is allowed.
            responseTickets?.value = repositoryTaxisLibres.getTicketsPqs(phoneNumber)
        }
    }

    /*
        BD RESPONSE
         */
    fun getService(): LiveData<ServiceBd> {
        // This is only null if the repository returned null. The empty MutableLiveData made here
        // never emits, so the activity's observer never runs.
        if (serviceHBd == null) {
            serviceHBd = MutableLiveData()
        }
        return serviceHBd!!
    }
}
