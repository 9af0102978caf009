/*
 * Dismisses the dialog held in a shared reference, so it can be set after the listener is built.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.view.View

import androidx.appcompat.app.AlertDialog

import kotlin.jvm.internal.Ref

class DismissAlertClickListener(private val alert: Ref.ObjectRef<AlertDialog?>) : View.OnClickListener {
    override fun onClick(view: View) {
        // The reference is read at click time, and a null holds no dialog, so the click does
        // nothing.
        alert.element?.dismiss()
    }
}
