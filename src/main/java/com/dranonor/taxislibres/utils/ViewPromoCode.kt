/*
 * Shows a promo bond entry that opens the promo code screen when tapped and shows a discount once
 * a caller passes an amount to showAmountBond. bondCode and bondAmount hold the applied bond, and
 * removeBond clears them and shows the code label again. hideBtnBond and the decline path of the
 * credit card alert both reuse removeBond; the decline path then calls actionResetCost so the
 * owner can recompute the cost.
 */
package com.dranonor.taxislibres.utils

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.creditcard.listcard.ListCardActivitykt
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainConfigRequestServiceActivity
import com.dranonor.taxislibres.promocode.CodePromoActivity
import kotlinx.android.synthetic.main.view_promo_code.view.*

class ViewPromoCode : LinearLayout {
    // Only showAmountBond and removeBond change it, and null means no bond code is held.
    var bondCode: String? = null
        private set
    // Holds the integer parsed from the amount string, and is 0 after removeBond.
    var bondAmount: Int = 0
    var actionResetCost: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_promo_code, this)
        // The context must be a BaseActivity, or the cast throws when the entry is tapped.
        container_bond.setOnClickListener {
            (context as BaseActivity).eventFirebaseAnalytics("open_bonds_from_menu")
            CodePromoActivity.onStartActivity(context, CodePromoActivity.REQUEST_CODE)
        }

    }

    // A null amount leaves bondAmount and both labels unchanged, but bondCode is still replaced.
    // For "5000", bondAmount becomes 5000 and the cost label reads "- " followed by the currency
    // text. A non-integer string makes toInt throw NumberFormatException.
    fun showAmountBond(amount:String?,bondCode:String?){
        if (amount != null){
            bondAmount = amount.toInt()
            txt_bond_code.visibility = View.GONE
            txt_bond_cost.visibility = View.VISIBLE
            txt_bond_cost.text = "- " + Tools().stringToCurrency(amount)
        }
        this.bondCode = bondCode
    }

    fun removeBond(){
        bondAmount = 0
        bondCode = null
        txt_bond_code.visibility = View.VISIBLE
        txt_bond_cost.visibility = View.GONE
    }

    fun alertIsNecesaryCreditCard(){
        // The positive button opens the card list and needs the context to be a
        // MainConfigRequestServiceActivity. The negative button drops the bond and then invokes
        // actionResetCost, in that order, so the callback already sees bondAmount at 0.
        Alerts().showMessageAlertBackgroundBlueOrWhite("Si deseas usar el c\u00f3digo\npromo debes seleccionar\nuna tarjeta de cr\u00e9dito","\u00bfQuieres pagar con tarjeta?",R.drawable.icon_alert_bond_card, context as Activity, object : BaseActivity.ButtonPositiveNegativeAlert {
            override fun positiveBtn() {
                ListCardActivitykt().startActivityForResult(context as MainConfigRequestServiceActivity)
            }
            override fun negativeBtn() {
                removeBond()
                actionResetCost?.invoke()
            }
        })

    }

    fun hideBtnBond(){
        // Clearing first means a hidden container never keeps a bond applied.
        removeBond()
        container_bond.visibility = View.GONE
    }
    fun showBtnBond(){
        container_bond.visibility = View.VISIBLE
    }


}
