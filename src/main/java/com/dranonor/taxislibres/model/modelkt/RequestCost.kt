package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

//posición origen
//posición destino
data class RequestCost(
        @SerializedName("codCiudad")        val codCiudad: String,
        @SerializedName("latitud")          val latitud: Double,
        @SerializedName("latitudDestino")   val latitudDestino: Double,
        @SerializedName("longitud")         val longitud: Double,
        @SerializedName("longitudDestino")  val longitudDestino: Double,
        @SerializedName("origen")           val origen: String,
        @SerializedName("metodoCalc")       val metodoCalc: String,
        @SerializedName("codCiudadDestino") val codCityDestino: String
)
