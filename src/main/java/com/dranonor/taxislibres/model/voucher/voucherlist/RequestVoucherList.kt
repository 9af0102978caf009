/*
 * Gson writes this request body with idUsuario and clave under the exact keys shown.
 */
package com.dranonor.taxislibres.model.voucher.voucherlist

import com.google.gson.annotations.SerializedName

data class RequestVoucherList (
    @SerializedName("idUsuario")
    val idUsuario: String,
    @SerializedName("clave")
    val clave: String
)
