/*
 * Gives Gson a shape for a login error reply: the status code, error text, message, request path
 * and timestamp, plus a list of finer-grained Error entries.
 */
package com.dranonor.taxislibres.model.login

import com.google.gson.annotations.SerializedName

data class ResponseLoginBadRequest(
        @SerializedName("error")
        val error: String,
        @SerializedName("errors")
        val errors: List<Error>,
        @SerializedName("message")
        val message: String,
        @SerializedName("path")
        val path: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("timestamp")
        val timestamp: String
)
