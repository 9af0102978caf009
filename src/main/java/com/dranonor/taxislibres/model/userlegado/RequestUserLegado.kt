/*
 * Gson request body with a user's phone, code, email, name, idLegado and FCM token.
 */
package com.dranonor.taxislibres.model.userlegado

import com.google.gson.annotations.SerializedName

/**
 * Only tokenFCM is nullable. By default Gson leaves a null field out of the JSON it writes.
 */
data class RequestUserLegado(
    @SerializedName("celular")
    val celular: String,

    @SerializedName("codigo")
    val codigo: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("idLegado")
    val idLegado: String,

    @SerializedName("nombre")
    val nombre: String,

    @SerializedName("tokenFCM")
    val tokenFCM: String?
)
