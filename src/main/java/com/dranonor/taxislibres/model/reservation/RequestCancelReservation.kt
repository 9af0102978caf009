/*
 * Gson serializes this request body with its single field under the JSON key "idreserva".
 */
package com.dranonor.taxislibres.model.reservation

import com.google.gson.annotations.SerializedName

data class RequestCancelReservation(
    @SerializedName("idreserva")
    var idreserva: String,
)
