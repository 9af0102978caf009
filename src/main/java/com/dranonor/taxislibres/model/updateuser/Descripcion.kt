/*
 * Holds the Gson-mapped text part of a favorite place: a description, a complement, directions and
 * an integer city id.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

data class Descripcion(
    @SerializedName("complemento")
    val complemento: String,
    @SerializedName("descripcion")
    val descripcion: String,
    @SerializedName("idCiudad")
    val idCiudad: Int,
    @SerializedName("indicaciones")
    val indicaciones: String
)
