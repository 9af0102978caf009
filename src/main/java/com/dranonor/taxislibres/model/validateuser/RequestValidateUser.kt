/*
 * Gson request body that pairs a user id with an sms string.
 */
package com.dranonor.taxislibres.model.validateuser

import com.google.gson.annotations.SerializedName

data class RequestValidateUser(
    @SerializedName("id")
    val id: String,

    @SerializedName("sms")
    val sms: String
)
