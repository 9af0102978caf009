/*
 * Holds the tracking response for the screen and fetches it in viewModelScope, so the request is
 * cancelled when the view model is cleared and the result outlives configuration changes.
 */
package com.dranonor.taxislibres.psqtracking.tracking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.model.ticket.ResponseListTickets
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.launch

class TrackingTicketViewModel : ViewModel() {

    private var responseTrackingTicket: MutableLiveData<ResponseListTickets>? = null
    private val repositoryTaxisLibres = RepositoryTaxisLibres()

    fun ticket(): LiveData<ResponseListTickets> {
        // Created lazily on the first call; getTickets writes only to an instance that already
        // exists.
        if (responseTrackingTicket == null) {
            responseTrackingTicket = MutableLiveData()
        }
        return responseTrackingTicket!!
    }

    fun getTickets(ticketNumber: String) {
        viewModelScope.launch {
            responseTrackingTicket?.let {
                // Setting value needs the main thread, which viewModelScope uses by default.
                it.value = repositoryTaxisLibres.getTrackingTicket(ticketNumber)
            }
        }
    }
}
