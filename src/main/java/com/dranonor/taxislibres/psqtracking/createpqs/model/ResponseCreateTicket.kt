/*
 * Models a ticket-creation reply that Gson fills from the JSON keys data, status and error.
 */
package com.dranonor.taxislibres.psqtracking.createpqs.model

import com.google.gson.annotations.SerializedName

data class ResponseCreateTicket(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("status")
    val status: String?,
    @SerializedName("error")
    val error: Error?
)
