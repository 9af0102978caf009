package com.dranonor.taxislibres.model.bond

import com.google.gson.annotations.SerializedName

// Response Valiadte bond
data class ResponseValidateBond(
    @SerializedName("estadoCodigo") val estadoCodigo: String?,
    @SerializedName("descripcionestadoCodigo") val descripcionestadoCodigo: String?
)
