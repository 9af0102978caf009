package com.dranonor.taxislibres.reservation.reservationlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.model.reservation.RequestGetListReservation
import com.dranonor.taxislibres.model.reservation.ResponseListReservation
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.launch

/**
 * ReservationListViewModel
 *
 * @property respReservationList Respuesta de obtener la lista de reservaciones futuras
 */
class ReservationListViewModel : ViewModel() {

    /**
     * Stays null until reservationList() is first called, so observers must subscribe before
     * getReservationList() can deliver anything.
     */
    private var respReservationList: MutableLiveData<ResponseListReservation>? = null
    private var repositoryTl = RepositoryTaxisLibres()

    fun reservationList(): LiveData<ResponseListReservation> {
        if (respReservationList == null) {
            respReservationList = MutableLiveData<ResponseListReservation>()
        }

        // Lazily created on first call; every later call returns the same instance, so all
        // observers share one stream.
        return respReservationList!!
    }


    /**
     * Solicita al repositorio obtener la lista de reservaciones realizadas del usuario
     *
     * @param phoneNumber telefono del usuario
     */
    fun getReservationList(phoneNumber: String) {
        val reservation = RequestGetListReservation(phoneNumber)
        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared, so setting value here is allowed and a late response is dropped.
        viewModelScope.launch {
            // If reservationList() was never called this is a no-op and the response is discarded.
            respReservationList?.value = repositoryTl.getListReservation(reservation)
        }
    }
}
