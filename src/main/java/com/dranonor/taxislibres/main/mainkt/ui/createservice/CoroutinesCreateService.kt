package com.dranonor.taxislibres.main.mainkt.ui.createservice

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Servicio

// Corrutina para mostrar la reserva habilitada en la pantalla principal
suspend fun configRecervationEnableCoroutine(activity: MainCreateServiceActivity, servicio: Servicio) {
    activity.showReservationEnable(servicio)
}

// Corrutina para eliminar el servicio de días pasados y limpiar la pantalla principal
suspend fun checkDayPassedCoroutine(service: ServiceBd, activity: MainCreateServiceActivity) {
    activity.deleteDayPassedService(service)
}
