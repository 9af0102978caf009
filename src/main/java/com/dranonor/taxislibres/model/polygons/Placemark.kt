/*
 * Pairs a place's name and description with its Polygon, the path down to the LinearRing
 * coordinates.
 */
package com.dranonor.taxislibres.model.polygons

import com.google.gson.annotations.SerializedName

data class Placemark(
    @SerializedName("description")
    val description: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("Polygon")
    val polygon: Polygon
)
