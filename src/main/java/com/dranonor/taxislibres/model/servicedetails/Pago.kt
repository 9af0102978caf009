/*
 * Holds the pagado and procesado flags and is Serializable, so that its enclosing service record
 * can be serialized.
 */
package com.dranonor.taxislibres.model.servicedetails

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Pago(
    @SerializedName("pagado")
    val pagado: Boolean,
    @SerializedName("procesado")
    val procesado: Boolean
) : Serializable
