/*
 * Builds and shows modal dialogs for an activity. showAlertMessage makes a plain titled message
 * with one button and keeps the dialog and activity in fields so hideAlertProgress can reach them
 * later; each call replaces both. showMessageAlertBackgroundBlueOrWhite inflates a custom layout
 * instead, wires its image buttons to optional positive and negative callbacks, and keeps nothing
 * in fields. Both dialogs are non-cancelable, so the back key does not close them and a button
 * must be pressed.
 */
package com.dranonor.taxislibres.utils

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.BaseActivity

class Alerts {

    /**
     * Reassigned on every showAlertMessage call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var builder: AlertDialog.Builder
    private var alert: AlertDialog? = null
    private var activity: Activity? = null
    fun showAlertMessage(
        message: String
        , activity: Activity
    ) {

         this.activity = activity

        builder = AlertDialog.Builder(activity)

        builder.setView(null)

        builder.setTitle("Taxis Libres")
        builder.setMessage(message)
        builder.setPositiveButton("ACEPTAR") { di: DialogInterface?, i: Int -> hideAlertProgress() }
        alert = builder.create()
        // The nullable property is copied to a local so the null check below can smart-cast it.
        val alertArg = alert
        activity?.let {
            if (alertArg != null) {
                // Shows only when the activity is neither finishing nor destroyed and this dialog
                // is not already on screen.
                if (!it.isFinishing) {
                    if (!alertArg.isShowing) {
                        if (!it.isDestroyed) {
                            alertArg.setCancelable(false)
                            alertArg.show()
                        }
                    }
                }
            }
        }

    }

    /**
     * Acts on the dialog and activity saved by the latest showAlertMessage; before any such call
     * both are null and nothing happens.
     */
    fun hideAlertProgress() {
        activity?.let {
            if (it.isFinishing) {
                alert?.dismiss()
            }
        }
    }

    fun showMessageAlertBackgroundBlueOrWhite(
        message: String,
        question: String? = null,
        drawable: Int,
        activity: Activity,
        withCallback: BaseActivity.ButtonPositiveNegativeAlert? = null,
        isWhiteBackground: Boolean = false,
        btnCancelHide: Boolean = false

    ){

        var builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        // Declared before the click listeners and assigned at create, so each listener reads the
        // built dialog when clicked.
        var dialog: AlertDialog? = null
        var view = activity.layoutInflater.inflate(R.layout.alert_custom_blue_dark,null)

        if(isWhiteBackground){
            view = activity.layoutInflater.inflate(R.layout.alert_custom_white, null)
        }

        val btnPositive = view.findViewById<ImageButton>(R.id.btnO)
        val btnCancel = view.findViewById<ImageButton>(R.id.btnCancel)
        val txtMessage = view.findViewById<TextView>(R.id.txtMessage)
        val txtQuestion = view.findViewById<TextView>(R.id.txtQuestio)
        val imageAlert = view.findViewById<ImageView>(R.id.image_alert)

        txtMessage.text = message
        txtQuestion.visibility = View.GONE

        if(question != null){
            txtQuestion.visibility = View.VISIBLE
            txtQuestion.text = question
        }

        // The getDrawable overload that takes a theme exists only from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageAlert.setImageDrawable(activity.resources.getDrawable(drawable, null))
        }else{
            imageAlert.setImageDrawable(activity.resources.getDrawable(drawable))
        }

        btnPositive.setOnClickListener {
            dialog?.dismiss()
            withCallback?.positiveBtn()
        }

        btnCancel.visibility = View.GONE

        // Cancel shows only when a callback is given and btnCancelHide is false; the positive
        // button always shows.
        if(withCallback != null && !btnCancelHide) {
            btnCancel.visibility = View.VISIBLE
        }

        btnCancel.setOnClickListener {
            dialog?.dismiss()
            withCallback?.negativeBtn()
        }


        builder.setView(view)
        builder.setCancelable(false)
        dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
    }

}
