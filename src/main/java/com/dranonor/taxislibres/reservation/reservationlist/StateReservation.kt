package com.dranonor.taxislibres.reservation.reservationlist

/** The states of a reservation, as the backend names them. */
enum class StateReservation(val value: String) {
    NEW("NUEVO"),
    ACTIVE("ACTIVO"),
    ON_ASSIGNMEN("EN_ASIGNACION"),
    CONFIRMED("CONFIRMADO"),
    ABANDONED("ABANDONADO"),
    CANCELLED("CANCELADO")
}
