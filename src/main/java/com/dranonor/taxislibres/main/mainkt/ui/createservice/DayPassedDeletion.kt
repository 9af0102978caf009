package com.dranonor.taxislibres.main.mainkt.ui.createservice

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd

import kotlinx.coroutines.delay

// Extensión para eliminar el servicio de días pasados
suspend fun MainCreateServiceActivity.deleteDayPassedService(bd: ServiceBd) {
    delay(1000)

    // If mainViewModel is null, nothing is deleted, yet the view still resets.
    mainViewModel?.deleteService(bd)
    serviceBd = null
    resetView()
}
