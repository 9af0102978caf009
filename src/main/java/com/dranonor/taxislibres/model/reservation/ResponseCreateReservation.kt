/*
 * Gson fills each field from its @SerializedName key and decodes the nested respuestaReserva
 * object into a Servicio.
 */
package com.dranonor.taxislibres.model.reservation

import com.dranonor.taxislibres.model.Servicio
import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin non-null types, so a key absent from the JSON leaves that field
 * null at runtime.
 */
data class ResponseCreateReservation(
    @SerializedName("developerMessager")
    val developerMessager: String,
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("userMessage")
    val userMessage: String,
    @SerializedName("respuestaReserva")
    val respuestaReserva: Servicio,
)
