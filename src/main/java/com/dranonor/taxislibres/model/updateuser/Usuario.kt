/*
 * Gson model of a user record, where each property is bound to the JSON key named in its
 * @SerializedName.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

/**
 * The idCentral property reads and writes the JSON key idLegado, not idCentral. Only email and
 * nombre are var, so only they can change after construction.
 */
data class Usuario(

    @SerializedName("celular")
    val celular: String,

    @SerializedName("email")
    var email: String,

    @SerializedName("favoritos")
    val favoritos: List<Favorito>,

    @SerializedName("fechaVinculacion")
    val fechaVinculacion: Int,

    @SerializedName("fechaUltimaSesion")
    val fechaUltimaSesion: Int,

    @SerializedName("id")
    val id: String,

    @SerializedName("nombre")
    var nombre: String,

    @SerializedName("sms")
    val sms: String,

    @SerializedName("tokensPush")
    val tokensPush: ArrayList<TokensPush>,

    @SerializedName("idLegado")
    val idCentral: String
)
