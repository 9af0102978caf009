/*
 * Gson builds this class from JSON that holds a cantidad count, a desc string and a list of
 * Tarjeta entries.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class ResponseListCreditCard(
    @SerializedName("cantidad")
    val cantidad: Int,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("tarjetas")
    val tarjetas: List<Tarjeta>
)
