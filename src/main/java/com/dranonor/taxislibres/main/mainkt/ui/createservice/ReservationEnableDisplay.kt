/*
 * Shows a reservation panel for the given service after a pause, when the application has an
 * enabled reservation. It wires the panel's cancel, resize and taximeter actions and closes the
 * other entry sheets. It then draws the origin or route, enqueues background reservation work and
 * reacts to its state updates.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.customviews.ViewBottomSheetReservationEnable
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.service.ReservationJobService
import com.dranonor.taxislibres.taximetro.TaximetroActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Extensión para mostrar el menú o UI cuando hay una reserva habilitada según el servicio recibido
suspend fun MainCreateServiceActivity.showReservationEnable(servicio: Servicio) {
    // The check comes after the three-second wait, so a reservation cleared during the wait stops
    // the whole display.
    delay(3000)
    // Verificar si hay una reserva habilitada
    if (Aplicacion.reservationEnable == null) return

    findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        .showMenu()

    // Cancelling shows an alert, then cancels by the service's reservation id; a null view model
    // skips the cancel call.
    findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        .onClickCancelReservation = {
            showAlertDialog("Cancelando reserva", this@showReservationEnable)
            viewModelResercation?.cancelReservation(servicio.idReserva)
        }

    findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        .onChangeHight = {
            CoroutineScope(Dispatchers.Main).launch {
                // Each height change waits a second, then pads the map bottom by the new height
                // and recentres on the user.
                delay(1000)
                setMapPaddingBottom(it)
                moveCameraUserLocation()
            }
        }

    findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        .onClickOpenActivityTaximetro = {
            TaximetroActivity.onStartActivity(this@showReservationEnable, "No hay datos")
        }

    findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        .showInformation(servicio)
    // Only the reservation panel stays open after this.
    closeBottomEnterDestination()
    closeBottomRequestService()
    // Marks the reservation markers as drawn on the map.
    isMarkersReservationOnMap = true

    // Si hay destino, mostrar ruta completa, sino solo origen
    if (servicio.latitudDestino != null) {
        // A non-null destination latitude alone picks the full route; the other three coordinates
        // are force-unwrapped and throw if null.
        showRutStartAndFinal(
            servicio.latitud!!,
            servicio.longitud!!,
            servicio.latitudDestino!!,
            servicio.longitudDestino!!,
            servicio.direccionPrincipal,
            servicio.direccionDestino
        )
    } else {
        // The origin coordinates are force-unwrapped here as well.
        showStartPoint(
            servicio.latitud!!,
            servicio.longitud!!,
            servicio.direccionPrincipal
        )
    }

    // Iniciar servicio en segundo plano de la reserva
    ReservationJobService().enqueueWork(this@showReservationEnable, servicio)

    // Configurar listener para actualizaciones del estado
    ReservationJobService.stateUpdated = {
        reservationEnableFound()
    }

}
