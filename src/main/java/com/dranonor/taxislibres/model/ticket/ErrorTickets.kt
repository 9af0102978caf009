/*
 * Gson wrapper for a JSON body whose error key holds an Error.
 */
package com.dranonor.taxislibres.model.ticket

import com.google.gson.annotations.SerializedName

data class ErrorTickets(
    @SerializedName("error")
    val error: Error
)
