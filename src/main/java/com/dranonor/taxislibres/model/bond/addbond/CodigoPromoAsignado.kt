/*
 * Holds one assigned promotional code as Gson reads it from JSON. Each property is bound by
 * @SerializedName to its lowercase wire key, so Kotlin names can differ from the JSON names.
 */
package com.dranonor.taxislibres.model.bond.addbond

import com.google.gson.annotations.SerializedName

data class CodigoPromoAsignado(
    @SerializedName("codigoPromoAsignado")
    val codigoPromoAsignado: String,
    @SerializedName("descripcioncorta")
    val descripcioncorta: String,
    @SerializedName("descripcionlarga")
    val descripcionlarga: String,
    @SerializedName("fechafincampana")
    val fechafincampana: String,
    @SerializedName("linklanding")
    val linklanding: String,
    @SerializedName("logocampana")
    val logocampana: String,
    @SerializedName("nombrecampana")
    val nombrecampana: String,
    @SerializedName("terminosycondiciones")
    val terminosycondiciones: String,
    @SerializedName("valorcodigopromo")
    val valorcodigopromo: String,
    @SerializedName("tipopromocion")
    val tipopromocion: String
)
