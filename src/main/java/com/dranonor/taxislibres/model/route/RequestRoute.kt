package com.dranonor.taxislibres.model.route

import com.google.gson.annotations.SerializedName

/** Asks the routing API for the driving route between two points. */
data class RequestRoute(
    @SerializedName("origin") val origin: Origin,
    @SerializedName("destination") val destination: Destination
)

data class Origin(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lon: Double
)

data class Destination(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lon: Double
)
