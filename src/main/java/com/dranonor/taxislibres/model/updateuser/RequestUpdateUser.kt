/*
 * Request body for updating a user: only id, sent as _id, is non-nullable, and Gson by default
 * drops null fields, so unset values never reach the JSON.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

data class RequestUpdateUser(
    @SerializedName("celular")
    val celular: String?,
    @SerializedName("codigo")
    val codigo: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("favoritos")
    val favoritos: List<Favorito>?,
    @SerializedName("_id")
    val id: String,
    @SerializedName("nombre")
    val nombre: String?,
    @SerializedName("tokensPush")
    val tokensPush: List<TokensPush>?,
    @SerializedName("clientOs")
    val clientOs: String?
)
