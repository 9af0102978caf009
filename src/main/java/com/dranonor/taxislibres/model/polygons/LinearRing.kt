/*
 * Keeps the coordinates and tessellate values as raw strings, so any numeric use must parse them.
 */
package com.dranonor.taxislibres.model.polygons

import com.google.gson.annotations.SerializedName

data class LinearRing(
    @SerializedName("coordinates")
    val coordinates: String,
    @SerializedName("tessellate")
    val tessellate: String
)
