/*
 * Carries the promo code and phone number that Gson serializes for an add-bond request; both
 * device fields may be null.
 */
package com.dranonor.taxislibres.model.bond.addbond

import com.google.gson.annotations.SerializedName

data class RequestAddBond(
    @SerializedName("codigopromo")
    val codigoPromo: String,
    @SerializedName("numerotelefonico")
    val numeroTelefonico: String,
    @SerializedName("tipodispositivomovil")
    val tipodispositivomovil: String?,
    @SerializedName("sistemaoperativo")
    val sistemaoperativo: String?
)
