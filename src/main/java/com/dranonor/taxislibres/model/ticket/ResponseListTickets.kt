/*
 * Ticket list reply, with data holding Data entries and a nullable error.
 */
package com.dranonor.taxislibres.model.ticket

import com.google.gson.annotations.SerializedName

data class ResponseListTickets(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("error")
    val error: Error?
)
