/*
 * Gson response for a driver location event, where the JSON "_id" key fills id.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

/**
 * Only location and speed are nullable, so both may come back null.
 */
data class RespLocationDriver(
        @SerializedName("_id")      val id: String,
        @SerializedName("evento")   val evento: String,
        @SerializedName("location") val location: Location?,
        @SerializedName("speed")    val speed: Double?,
        @SerializedName("time")     val time: Long,
        @SerializedName("bearing")  val bearing: Double
)
