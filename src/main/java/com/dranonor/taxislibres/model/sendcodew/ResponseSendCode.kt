/*
 * Gson fills this from a JSON reply; statusCode is kept as a String, not a number.
 */
package com.dranonor.taxislibres.model.sendcodew

import com.google.gson.annotations.SerializedName

data class ResponseSendCode(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("success")
    val success: Boolean
)
