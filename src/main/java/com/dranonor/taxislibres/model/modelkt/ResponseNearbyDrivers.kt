/*
 * Gson builds one entry from JSON. It holds a Location, a Dist, bearing and speed, an evento
 * string and a Long time, and maps the JSON key _id to id.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class ResponseNearbyDrivers(
    @SerializedName("bearing")
    val bearing: Double,
    @SerializedName("dist")
    val dist: Dist,
    @SerializedName("evento")
    val evento: String,
    @SerializedName("_id")
    val id: String,
    @SerializedName("location")
    val location: Location,
    @SerializedName("speed")
    val speed: Double,
    @SerializedName("time")
    val time: Long
)
