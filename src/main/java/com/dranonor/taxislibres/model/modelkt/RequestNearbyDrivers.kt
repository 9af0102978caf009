/*
 * Gson request body: a lat/lng point plus limit and maxtime, each serialized under its own
 * property name.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class RequestNearbyDrivers(
        @SerializedName("lat")      val lat: Double,
        @SerializedName("lng")      val lng: Double,
        @SerializedName("limit")    val limit: Int,
        @SerializedName("maxtime")  val maxtime: Int
)
