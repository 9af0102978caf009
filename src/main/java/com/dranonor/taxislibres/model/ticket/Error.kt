/*
 * Code and message pair that Gson reads from an error object.
 */
package com.dranonor.taxislibres.model.ticket

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String
)
