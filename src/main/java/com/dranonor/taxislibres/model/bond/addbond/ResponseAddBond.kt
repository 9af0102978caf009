/*
 * Wraps the add-bond reply: a status, a description and a list of assigned codes, where the list
 * and each of its entries may be null.
 */
package com.dranonor.taxislibres.model.bond.addbond

import com.google.gson.annotations.SerializedName

data class ResponseAddBond(
    @SerializedName("estado")
    val estado: String?,
    @SerializedName("descripcion")
    val descripcion: String?,
    @SerializedName("codigoPromoAsignado")
    val codigoPromoAsignado: List<CodigoPromoAsignado?>?
)
