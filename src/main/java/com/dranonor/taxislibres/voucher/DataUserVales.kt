package com.dranonor.taxislibres.voucher

/** The document and PIN of a voucher holder, kept to list their vouchers again. */
data class DataUserVales(val cedula: String, val pin: String)
