/*
 * Request body that Gson maps to the JSON fields celular, a Long, and metodo.
 */
package com.dranonor.taxislibres.model.sendcodew

import com.google.gson.annotations.SerializedName

data class RequestSendCode(
    @SerializedName("celular")
    val celular: Long,
    @SerializedName("metodo")
    val metodo: String
)
