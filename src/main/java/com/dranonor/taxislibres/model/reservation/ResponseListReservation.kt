/*
 * Gson decodes the listaRespuestaReserva JSON array into a List of Servicio, alongside the same
 * status and message keys used by the cancel and create replies.
 */
package com.dranonor.taxislibres.model.reservation

import com.dranonor.taxislibres.model.Servicio
import com.google.gson.annotations.SerializedName

data class ResponseListReservation(
    @SerializedName("developerMessager")
    val developerMessager: String,
    @SerializedName("listaRespuestaReserva")
    val listaRespuestaReserva: List<Servicio>,
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("userMessage")
    val userMessage: String,
)
