/*
 * Reaches the ring only through outerBoundaryIs, and no inner boundaries are mapped, so holes are
 * not read.
 */
package com.dranonor.taxislibres.model.polygons

import com.google.gson.annotations.SerializedName

data class Polygon(
    @SerializedName("outerBoundaryIs")
    val outerBoundaryIs: OuterBoundaryIs
)
