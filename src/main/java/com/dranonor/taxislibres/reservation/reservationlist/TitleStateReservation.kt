package com.dranonor.taxislibres.reservation.reservationlist

/** What the reservation list shows for some states. */
enum class TitleStateReservation(val title: String) {
    CONFIRMED("Confirmada"),
    CANCELLED("Cancelada"),
    ON_ASSIGNMEN("Buscando taxi")
}
