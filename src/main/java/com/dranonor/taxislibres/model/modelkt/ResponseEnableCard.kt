/*
 * Gson builds this class from JSON that holds a desc string and a validated flag.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class ResponseEnableCard(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("validated")
    val validated: Boolean
)
