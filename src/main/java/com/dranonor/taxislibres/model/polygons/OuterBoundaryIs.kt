/*
 * Maps the "LinearRing" key to the ring that forms a polygon's outer edge.
 */
package com.dranonor.taxislibres.model.polygons

import com.google.gson.annotations.SerializedName

data class OuterBoundaryIs(
    @SerializedName("LinearRing")
    val linearRing: LinearRing
)
