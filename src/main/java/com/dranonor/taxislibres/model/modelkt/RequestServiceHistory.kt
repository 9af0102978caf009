/*
 * Gson request body with fechaInicial, fechaFinal and idUsuario; both dates are sent as plain
 * strings and are never parsed here.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class RequestServiceHistory(
        @SerializedName("fechaFinal")   val fechaFinal: String,
        @SerializedName("fechaInicial") val fechaInicial: String,
        @SerializedName("idUsuario")    val idUsuario: Int
)
