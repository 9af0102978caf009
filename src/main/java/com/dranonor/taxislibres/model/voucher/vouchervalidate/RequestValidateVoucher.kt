/*
 * Gson request body carrying two strings, serialized under the JSON names "vale" and "clave".
 */
package com.dranonor.taxislibres.model.voucher.vouchervalidate

import com.google.gson.annotations.SerializedName

data class RequestValidateVoucher(
    @SerializedName(value = "vale")
    val vale: String,
    @SerializedName(value = "clave")
    val clave: String
)
