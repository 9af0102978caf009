/*
 * Gson-parsed response envelope with status fields, messages and one Servicio payload.
 */
package com.dranonor.taxislibres.model.currentservice

import com.dranonor.taxislibres.model.Servicio
import com.google.gson.annotations.SerializedName

/**
 * The JSON key object maps to objectX; Gson may leave these non-null properties null.
 */
data class ResponseCurrentService(
    @SerializedName("developerMessage")
    val developerMessage: String,
    @SerializedName("object")
    val objectX: Servicio,
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("userMessage")
    val userMessage: String
)
