/*
 * Gson reply model whose two nullable fields become null when the JSON omits them.
 */
package com.dranonor.taxislibres.model.voucher.vouchervalidate

import com.google.gson.annotations.SerializedName

data class ResponseValidateVoucher(

    @SerializedName(value = "response")
    val response: String?,
    @SerializedName(value = "descripcion")
    val descripcion: String?
)
