package com.dranonor.taxislibres.voucher.voucherkt.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Función de extensión para inflar una vista dentro de este ViewGroup de forma más simple
 */
fun ViewGroup.inflate(
    @LayoutRes layoutRes: Int,
    attachToRoot: Boolean = false
): View {
    // This group is passed as parent so root layout params apply even when not attached.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
