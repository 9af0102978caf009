/*
 * Models one entry with origen, destino, fecha, precio and tipoPago, as Gson reads it.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

/**
 * fecha stays a raw String, so any date parsing is left to the caller.
 */
data class Listado(
        @SerializedName("destino")
        val destino: String,
        @SerializedName("fecha")
        val fecha: String,
        @SerializedName("origen")
        val origen: String,
        @SerializedName("precio")
        val precio: Double,
        @SerializedName("tipoPago")
        val tipoPago: String
)
