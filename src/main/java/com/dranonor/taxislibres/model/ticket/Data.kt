/*
 * Ticket record filled by Gson, with every property nullable so that a missing key reads as null
 * instead of failing a Kotlin null check.
 */
package com.dranonor.taxislibres.model.ticket

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Estado must stay Serializable, or serializing a Data with a non-null estados list fails; the
 * JSON key tiempo_respuesta maps to tiempoRespuesta.
 */
data class Data(
    @SerializedName("estado")
    val estado: String?,
    @SerializedName("estados")
    val estados: List<Estado>?,
    @SerializedName("fecha")
    val fecha: String?,
    @SerializedName("genero")
    val genero: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("ticket")
    val ticket: String?,
    @SerializedName("tiempo_respuesta")
    val tiempoRespuesta: String?,
    @SerializedName("tipo")
    val tipo: String?
) : Serializable
