/*
 * Gson serializes this request body with its only field under the JSON key "telefonoOrigen".
 */
package com.dranonor.taxislibres.model.reservation

import com.google.gson.annotations.SerializedName

data class RequestGetListReservation(
    @SerializedName("telefonoOrigen")
    var telefonoOrigen: String,
)
