/*
 * Keeps the incidence list and the ticket-creation result in LiveData holders that are created
 * lazily. incidenceList() and ticket() create and return these holders. requestIncidenceList() and
 * createTicket() launch a coroutine in viewModelScope and set the repository's result on the
 * matching holder, so each getter must run before its request method.
 */
package com.dranonor.taxislibres.psqtracking.createpqs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranonor.taxislibres.psqtracking.createpqs.model.IncidencesList
import com.dranonor.taxislibres.psqtracking.createpqs.model.RequestCreateTicket
import com.dranonor.taxislibres.psqtracking.createpqs.model.ResponseCreateTicket
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import kotlinx.coroutines.launch

class IncidenceSelectionViewModel : ViewModel() {
    private var repository = RepositoryTaxisLibres()
    private var responseIncidenceList: MutableLiveData<IncidencesList>? = null
    private var responseCreateTicket: MutableLiveData<ResponseCreateTicket>? = null

    /** To the service of list of [IncidencesList]. */
    fun requestIncidenceList() {
        viewModelScope.launch {
            // Setting value directly is allowed here because viewModelScope dispatches on the main
            // thread; a null holder makes !! throw.
            responseIncidenceList!!.value = repository.getIncidence()
        }
    }

    /** To update the response of [IncidencesList] */
    fun incidenceList(): LiveData<IncidencesList> {
        // The holder is created on the first call only, so every observer and later request share
        // one holder.
        if (responseIncidenceList == null) {
            responseIncidenceList = MutableLiveData()
        }
        return responseIncidenceList!!
    }

    /** To update the response of [ResponseCreateTicket] */
    fun ticket(): LiveData<ResponseCreateTicket> {
        if (responseCreateTicket == null) {
            responseCreateTicket = MutableLiveData()
        }
        return responseCreateTicket!!
    }

    fun createTicket(requestCreateTicket: RequestCreateTicket) {
        viewModelScope.launch {
            responseCreateTicket!!.value = repository.createTicket(requestCreateTicket)
        }
    }

}
