/*
 * Gson-parsed login reply with status fields, a token, sms text and an optional Usuario.
 */
package com.dranonor.taxislibres.model.login

import com.dranonor.taxislibres.model.updateuser.Usuario
import com.google.gson.annotations.SerializedName

/**
 * Only usuario, status, error and timestamp are nullable; Gson may still leave the others null.
 */
data class ResponseLogin(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("token")
    val token: String,
    @SerializedName("sms")
    val sms: String,
    @SerializedName("usuario")
    val usuario: Usuario?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("error")
    val error: String?,
    @SerializedName("timestamp")
    val timestamp: String?
)
