/*
 * Error body read from JSON: a code and a message, both strings.
 */
package com.dranonor.taxislibres.psqtracking.createpqs.model

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String
)
