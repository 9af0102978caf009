/*
 * Pairs a favorite place's text description with its map coordinates.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

data class Favorito(
    @SerializedName("descripcion")
    val descripcion: Descripcion,
    @SerializedName("punto")
    val punto: Punto
)
