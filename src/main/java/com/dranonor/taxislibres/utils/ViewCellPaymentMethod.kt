/*
 * A cell that shows a payment method as capitalized text with a matching icon. It reuses the
 * layout and views inflated by the base cell. It compares the uppercased input with the
 * PaymentMethod values to pick the drawable.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.PaymentMethod

class ViewCellPaymentMethod : ViewCell {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    /**
     * Lowercasing before capitalize normalizes any input case, so "CASH" and "cash" both show
     * "Cash".
     */
    fun setPaymentMethod(paymentMethod: String) {
        findViewById<TextView>(R.id.txt_message).text =
            paymentMethod.toLowerCase().capitalize()
        setImgByPaymentMethod(paymentMethod)
    }


    /**
     * Each comparison uses the uppercased input against the enum's value. An input that matches
     * none leaves the image set by the base cell's XML attribute unchanged.
     */
    private fun setImgByPaymentMethod(paymentMethod: String) {

        if (paymentMethod.toUpperCase() == PaymentMethod.CASH.value) {
            findViewById<ImageView>(R.id.img_cell).setImageResource(R.drawable.icon_cash)
        } else if (paymentMethod.toUpperCase() == PaymentMethod.CARD.value) {
            findViewById<ImageView>(R.id.img_cell).setImageResource(R.drawable.icon_card)
        } else if (paymentMethod.toUpperCase() == PaymentMethod.VOUCHER.value) {
            findViewById<ImageView>(R.id.img_cell).setImageResource(R.drawable.icon_voucher)
        }
    }

}
