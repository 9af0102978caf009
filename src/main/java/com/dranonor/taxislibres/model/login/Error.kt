/*
 * Gson-parsed record of one rejected value: its field, object name, error codes and default
 * message.
 */
package com.dranonor.taxislibres.model.login

import com.google.gson.annotations.SerializedName

/**
 * Because arguments is List<Any>, Gson fills it with generic maps, lists, strings or numbers.
 */
data class Error(
    @SerializedName("arguments")
    val arguments: List<Any>,
    @SerializedName("bindingFailure")
    val bindingFailure: Boolean,
    @SerializedName("code")
    val code: String,
    @SerializedName("codes")
    val codes: List<String>,
    @SerializedName("defaultMessage")
    val defaultMessage: String,
    @SerializedName("field")
    val field: String,
    @SerializedName("objectName")
    val objectName: String,
    @SerializedName("rejectedValue")
    val rejectedValue: String
)
