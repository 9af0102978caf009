package com.dranonor.taxislibres.voucher.voucherkt.ui.main

import androidx.annotation.StringRes

import com.dranonor.taxislibres.R

/**
 * Titles of the voucher tabs, by page: the vouchers listed by document, then the validation of a
 * single voucher.
 */
@StringRes
val TAB_TITLES = arrayOf(
    R.string.tab_voucher_list,
    R.string.tab_voucher_validate
)
