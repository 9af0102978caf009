/*
 * Gson uses each field's annotated lowercase key, so codigoPromo maps to codigopromo; promo code
 * and user phone cannot be null, while the service fields can.
 */
package com.dranonor.taxislibres.model.bond

import com.google.gson.annotations.SerializedName

data class RequestUpdateBondState(
    @SerializedName("codigopromo") val codigoPromo: String,
    @SerializedName("telefonousuario") val telefonousuario: String,
    @SerializedName("numeroserviciora") val numeroserviciora: String?,
    @SerializedName("estadoservicio") val estadoservicio: String?,
    @SerializedName("valorservicio") val valorservicio: String?,
    @SerializedName("valorcodigopromo") val valorcodigopromo: String?
)
