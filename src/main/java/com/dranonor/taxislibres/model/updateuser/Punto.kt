/*
 * Gson-mapped coordinate pair, serialized under the JSON keys lat and lng.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

data class Punto(
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double
)
