/*
 * Shows a total trip cost, with a spinner that can stand in for the amount while it loads, and a
 * breakdown button that forwards taps to onClickSeeDetails. action decides where that tap leads.
 * With cost details, it logs an analytics event, stamps the bond amount onto the details and opens
 * DetailCostActivity. Without them, it opens TaximetroActivity. The hosting context must be a
 * BaseActivity for the casts in action to succeed.
 */
package com.dranonor.taxislibres.utils

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.descripcionTarifa.DetailCostActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.taximetro.TaximetroActivity

class ViewTotalCost : LinearLayout {

    var onClickSeeDetails: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_total_cost,this)
        findViewById<LinearLayout>(R.id.btn_desglose_tarifa).setOnClickListener {
            onClickSeeDetails?.invoke()
        }
    }

    fun setTitle(text: String){
        findViewById<TextView>(R.id.txt_total_cost).text = text
    }

    fun setText(text: String){
        findViewById<TextView>(R.id.cost_service).text = text
    }

    fun setTextCurrency(text: String){
        // Tools().stringToCurrency formats the raw string before display, using a new Tools
        // instance on each call.
        findViewById<TextView>(R.id.cost_service).text= Tools().stringToCurrency(text)
    }

    /**
     * hideProgressCost and showProgressCost always toggle the spinner and the cost text as
     * opposites, so exactly one of them is visible.
     */
    fun hideProgressCost(){
        findViewById<ProgressBar>(R.id.progress_circular_cost).visibility = View.GONE
        findViewById<TextView>(R.id.cost_service).visibility= View.VISIBLE
    }

    fun showProgressCost(){
        findViewById<ProgressBar>(R.id.progress_circular_cost).visibility = View.VISIBLE
        findViewById<TextView>(R.id.cost_service).visibility= View.GONE
    }
    fun action(tip: Double, costDetails: DetailsCost?, typeService: String, paymentMethod: String,hasBond: Boolean, amountBond: Int?) {

        if(costDetails != null){
            (context as BaseActivity).eventFirebaseAnalytics("touch_btn_cost_details")
            // A bond is applied only when both conditions hold. For example, hasBond true with
            // amountBond 5000 gives bondCode 5000, while hasBond true with a null amount gives 0.
            // This overwrites any value already on the passed object.
            if(hasBond && amountBond != null){
                costDetails.bondCode = amountBond
            }else{
                costDetails.bondCode = 0
            }
            DetailCostActivity().startActivity(
                context as Activity,
                tip,
                costDetails,
                typeService,
                paymentMethod
            )
        }else{
            // The taximeter path receives only paymentMethod, so tip, typeService and the bond
            // values are dropped.
            TaximetroActivity.onStartActivity(context as Activity,paymentMethod)
        }
    }
}
