/*
 * Holds the promo code, phone number, origin and destination as non-null strings, plus nullable
 * device type, operating system and service number, each under its lowercase Gson key.
 */
package com.dranonor.taxislibres.model.bond

import com.google.gson.annotations.SerializedName

data class RequestValidateBond(
    @SerializedName("codigopromo") val codigoPromo: String,
    @SerializedName("numerotelefonico") val numeroTelefonico: String,
    @SerializedName("origen") val origen: String,
    @SerializedName("destino") val destino: String,
    @SerializedName("tipodispositivomovil") val tipodispositivomovil: String?,
    @SerializedName("sistemaoperativo") val sistemaoperativo: String?,
    @SerializedName("numeroserviciora") val numeroserviciora: String?
)
