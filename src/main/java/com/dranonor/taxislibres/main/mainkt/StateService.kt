package com.dranonor.taxislibres.main.mainkt

/** The states of a ride after the driver is assigned, as the backend names them. */
enum class StateService(val value: String) {
    CONFIRMED("CONFIRMADO"),
    IN_FRONT("ALFRENTE"),
    BOARD_CONFIRMED("ABORDOCONFIRMADO"),
    ACCOMPLISHED("CUMPLIDO")
}
