/*
 * Gson builds this class from JSON that holds a desc string, a stored flag and an Int value.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class ResponseRegisterCard(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("stored")
    val stored: Boolean,
    @SerializedName("value")
    val value: Int
)
