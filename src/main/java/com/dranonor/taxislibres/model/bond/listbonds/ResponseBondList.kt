/*
 * Gson-parsed response with a numerotelefonico string and lists of Campana and CodigoPromoAsignado
 * records.
 */
package com.dranonor.taxislibres.model.bond.listbonds

import com.dranonor.taxislibres.model.bond.addbond.Campana
import com.dranonor.taxislibres.model.bond.addbond.CodigoPromoAsignado
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle keys missing from the JSON.
 */
data class ResponseBondList(
    @SerializedName("numerotelefonico")
    val numerotelefonico: String?,
    @SerializedName("campana")
    val campana: List<Campana>?,
    @SerializedName("codigoPromoAsignado")
    val codigoPromoAsignado: List<CodigoPromoAsignado>?
)
