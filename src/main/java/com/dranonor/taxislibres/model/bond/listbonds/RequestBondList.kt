/*
 * Gson request body with one string sent under the key numerotelefonico.
 */
package com.dranonor.taxislibres.model.bond.listbonds

import com.google.gson.annotations.SerializedName

data class RequestBondList(
    @SerializedName("numerotelefonico")
    val numeroTelefonico: String
)
