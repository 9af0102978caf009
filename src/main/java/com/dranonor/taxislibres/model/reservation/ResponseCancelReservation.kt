/*
 * Gson fills these fields from a JSON reply by their @SerializedName keys, so renaming a Kotlin
 * property leaves the expected JSON key unchanged.
 */
package com.dranonor.taxislibres.model.reservation

import com.google.gson.annotations.SerializedName

data class ResponseCancelReservation(
    @SerializedName("developerMessager")
    val developerMessager: String,
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("userMessage")
    val userMessage: String,
)
