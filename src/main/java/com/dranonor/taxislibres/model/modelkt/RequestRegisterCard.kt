/*
 * Gson request body for registering a card, mapping each property to a JSON key with the same
 * name.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

/**
 * expireMonth, expireYear and idUsuario serialize as JSON numbers, while every other field,
 * cardNumber and cvv included, is sent as a JSON string.
 */
data class RequestRegisterCard(
        @SerializedName("brand")         val brand: String,
        @SerializedName("cardNumber")    val cardNumber: String,
        @SerializedName("cellphone")     val cellphone: String,
        @SerializedName("cvv")           val cvv: String,
        @SerializedName("direccion")     val direccion: String,
        @SerializedName("email")         val email: String,
        @SerializedName("expireMonth")   val expireMonth: Int,
        @SerializedName("expireYear")    val expireYear: Int,
        @SerializedName("idUsuario")     val idUsuario: Int,
        @SerializedName("identification")val identification: String,
        @SerializedName("last")          val last: String,
        @SerializedName("name")          val name: String
)
