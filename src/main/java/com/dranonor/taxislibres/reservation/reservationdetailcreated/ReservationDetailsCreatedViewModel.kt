/*
 * Keeps the cancellation result in a lazily created LiveData and runs the cancel request in
 * viewModelScope, publishing the repository's response for the activity to observe.
 */
package com.dranonor.taxislibres.reservation.reservationdetailcreated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranonor.taxislibres.model.reservation.RequestCancelReservation
import com.dranonor.taxislibres.model.reservation.ResponseCancelReservation
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import kotlinx.coroutines.launch

class ReservationDetailsCreatedViewModel : ViewModel() {

    private var repositoryTl: RepositoryTaxisLibres = RepositoryTaxisLibres()

    /**
     * Stays null until reservationCanceled is first called.
     */
    private var respReservationCanceled: MutableLiveData<ResponseCancelReservation>? = null

    fun reservationCanceled(): LiveData<ResponseCancelReservation> {
        if (respReservationCanceled == null) respReservationCanceled = MutableLiveData()
        return respReservationCanceled!!
    }

    fun cancelReservation(idReservation: String) {
        val request = RequestCancelReservation(idReservation)
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so setting value directly is allowed. If the
            // LiveData was never created, the response is discarded.
            respReservationCanceled?.value = repositoryTl.cancelReservation(request)
        }
    }

}
