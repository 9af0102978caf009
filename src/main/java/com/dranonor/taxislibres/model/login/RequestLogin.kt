/*
 * Login request body pairing celular and codigo strings, serialized by Gson.
 */
package com.dranonor.taxislibres.model.login

import com.google.gson.annotations.SerializedName

data class RequestLogin(
    @SerializedName("celular")
    val celular: String,
    @SerializedName("codigo")
    val codigo: String
)
