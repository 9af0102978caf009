/*
 * One status step of a ticket, holding a colour, date, link, name, type and integer secuencia; it
 * is Serializable because Data holds these.
 */
package com.dranonor.taxislibres.model.ticket

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Estado(
    @SerializedName("color")
    val color: String,
    @SerializedName("fecha")
    val fecha: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("nombre")
    val nombre: String,
    @SerializedName("secuencia")
    val secuencia: Int,
    @SerializedName("tipo")
    val tipo: String
) : Serializable
