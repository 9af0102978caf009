package com.dranonor.taxislibres.extesion

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import java.security.MessageDigest

/** Draws the screen under a transparent status bar with dark icons. */
fun Activity.makeStatusBarTransparent(activity: Activity = this) {
    activity.window.apply {
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        statusBarColor = Color.TRANSPARENT
    }
}

/** Lowercase hex MD5 of the text, as the voucher service expects PINs. */
fun String.getMd5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The part of an address before its first comma, which is what a map marker has room for. */
fun getSubStringAddress(address: String): String = address.substringBefore(",").trim()

/** Inflates a layout with no parent, for dialogs and marker icons. */
fun LayoutInflater.inflateService(@LayoutRes id: Int): View = inflate(id, null)

fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
