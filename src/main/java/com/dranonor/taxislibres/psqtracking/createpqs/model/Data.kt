/*
 * Gson maps the JSON keys "id" and "ticket" onto these strings.
 */
package com.dranonor.taxislibres.psqtracking.createpqs.model

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("id")
    val id: String,
    @SerializedName("ticket")
    val ticket: String
)
