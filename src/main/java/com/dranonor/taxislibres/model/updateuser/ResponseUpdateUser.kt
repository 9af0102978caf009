/*
 * Reply to a user update, holding a success flag, a string status code, description text and the
 * Usuario record.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

data class ResponseUpdateUser(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("usuario")
    val usuario: Usuario
)
