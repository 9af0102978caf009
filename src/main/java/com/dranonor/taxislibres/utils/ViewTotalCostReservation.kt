/*
 * Reservation version of the cost display: it shows a cost either as given or currency-formatted,
 * and has a breakdown button that forwards taps to onClickSeeDetails. Only the XML (Context,
 * AttributeSet) constructor inflates the layout and wires the button.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.dranonor.taxislibres.R

class ViewTotalCostReservation : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_total_cost_reservation,this)
        findViewById<LinearLayout>(R.id.btn_desglose_tarifa).setOnClickListener {
            // The lambda reads onClickSeeDetails at tap time, so a callback assigned after
            // inflation is honoured. A null callback makes the tap do nothing.
            onClickSeeDetails?.invoke()
        }
    }

    private val TAG = ViewTotalCostReservation::class.java.simpleName

    var onClickSeeDetails: (() -> Unit)? = null


    fun setText(text: String){
        findViewById<TextView>(R.id.cost_service).text = text
    }

    fun setTextCurrency(text: String){
        // Same formatting path as ViewTotalCost.setTextCurrency, writing into this view's
        // cost_service text.
        findViewById<TextView>(R.id.cost_service).text= Tools().stringToCurrency(text)
    }
}
