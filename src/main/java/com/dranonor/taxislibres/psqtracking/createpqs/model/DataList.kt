/*
 * Gson fills one list entry from the JSON keys categoria, genero, id, nombre and solicitante, each
 * kept as a string.
 */
package com.dranonor.taxislibres.psqtracking.createpqs.model

import com.google.gson.annotations.SerializedName

data class DataList(
    @SerializedName("categoria")
    val categoria: String,
    @SerializedName("genero")
    val genero: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("nombre")
    val nombre: String,
    @SerializedName("solicitante")
    val solicitante: String
)
