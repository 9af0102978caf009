/*
 * Shows the currently selected payment method as an icon and a text label inside a tappable row,
 * and forwards taps to onClickChangePaymentMethod. Only the (Context, AttributeSet) constructor,
 * which XML layout inflation calls, inflates the child layout and attaches the click listener. The
 * setters look their child views up by id on every call, so they rely on that inflation having
 * happened.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.Franchise
import com.dranonor.taxislibres.main.mainkt.PaymentMethod

class ViewSelectedPaymentMethod : LinearLayout {
    /**
     * Set by the host screen. While it is null, tapping the row does nothing.
     */
    var onClickChangePaymentMethod: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_selected_payment_method,this)
        findViewById<LinearLayout>(R.id.btn_method_payment).setOnClickListener {
            // The property is read when the tap happens, so assigning the callback after
            // construction still takes effect.
            onClickChangePaymentMethod?.invoke()
        }
    }

    /**
     * The label is set first, then the method code is compared in order against the cash, voucher
     * and card franchise values. AMEX and DINERS share the generic card icon. A code that matches
     * none leaves whatever icon was shown before.
     */
    fun setTextPaymentMethodAndIcon(method: String,info: String) {
        setNamePaymentMethod(info)
        if(method == PaymentMethod.CASH.value){
            findViewById<ImageView>(R.id.payment_method).setImageResource(R.drawable.icon_cash)
        }else if(method == PaymentMethod.VOUCHER.value){
            findViewById<ImageView>(R.id.payment_method).setImageResource(R.drawable.icon_voucher)

        }else if(method == Franchise.AMEX.value){
            findViewById<ImageView>(R.id.payment_method).setImageResource(R.drawable.icon_card)

        }else if(method == Franchise.VISA.value){
            findViewById<ImageView>(R.id.payment_method).setImageResource(R.drawable.icon_visa)

        }else if(method == Franchise.MASTER.value){
            findViewById<ImageView>(R.id.payment_method).setImageResource(R.drawable.icon_master)

        }else if(method == Franchise.DINERS.value){
            findViewById<ImageView>(R.id.payment_method).setImageResource(R.drawable.icon_card)
        }

    }

    fun setNamePaymentMethod(info: String){
        val view = findViewById<TextView>(R.id.txtPaymentMethod)
        view.text = info
    }
}
