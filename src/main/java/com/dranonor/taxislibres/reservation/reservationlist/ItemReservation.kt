/*
 * Holds one reservation row as four strings, each read by Gson from the JSON key of the same name.
 */
package com.dranonor.taxislibres.reservation.reservationlist

import com.google.gson.annotations.SerializedName

data class ItemReservation(

    @SerializedName("state")
    val state: String,

    @SerializedName("date")
    val date : String,

    @SerializedName("origin")
    val origin : String,

    @SerializedName("destination")
    val destination : String
)
