/*
 * Gson builds this class from a JSON reply. The reply holds three DetailsCost entries keyed lujo,
 * premium and basico, start and destination coordinates, metros and minutos values, and a route
 * given as a list of number lists.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

/**
 * Only the cost entries and route are nullable, so callers must null-check them; route alone is a
 * var and can be reassigned.
 */
data class ResponseEstimateCost(
    @SerializedName("lujo")
    val lujo: DetailsCost?,
    @SerializedName("premium")
    val premium: DetailsCost?,
    @SerializedName("basico")
    val basico: DetailsCost?,
    @SerializedName("codCiudad")
    val codCiudad: String,
    @SerializedName("latitud")
    val latitud: Double,
    @SerializedName("latitudDestino")
    val latitudDestino: Double,
    @SerializedName("longitud")
    val longitud: Double,
    @SerializedName("longitudDestino")
    val longitudDestino: Double,
    @SerializedName("metodoCalc")
    val metodoCalc: String,
    @SerializedName("metros")
    val metros: Double,
    @SerializedName("minutos")
    val minutos: Double,
    @SerializedName("origen")
    val origen: String,


    @SerializedName("route")
    var route: List<List<Double>>?

)
