/*
 * Gson reads a reply holding descripcion, response and usuario strings and an optional list of
 * ListadeVales entries.
 */
package com.dranonor.taxislibres.model.voucher.voucherlist

import com.google.gson.annotations.SerializedName

/**
 * listadeVales is nullable, so callers must handle a missing list apart from an empty one.
 */
data class ResponseVoucherList(
    @SerializedName("descripcion")
    val descripcion: String,
    @SerializedName("listadeVales")
    val listadeVales: List<ListadeVales>?,
    @SerializedName("response")
    val response: String,
    @SerializedName("usuario")
    val usuario: String
)
