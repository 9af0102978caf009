/*
 * RecyclerView adapter that shows each bond's code, amount, expiry and terms link. It reports the
 * tapped bond's code and amount through onItemClick, which the host assigns after construction.
 * While onItemClick is null, taps do nothing.
 */
package com.dranonor.taxislibres.promocode

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.bond.Bond
import com.dranonor.taxislibres.utils.Tools
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

import kotlinx.android.synthetic.main.item_bond.view.*

class BondsAdapter(
    var bonds: ArrayList<Bond>,
    var context: Context
) : RecyclerView.Adapter<BondsAdapter.BondViewHolder>() {

    //Callback para obtener el bono seleccionado.
    var onItemClick : ((String, String)-> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BondViewHolder {
        val view = parent.inflate(R.layout.item_bond, false)
        return BondViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bonds.size
    }

    override fun onBindViewHolder(holder: BondViewHolder, position: Int) {

        //ITEM_CODE
        val msg = context.getString(R.string.text_promo)
        // The text_promo format receives the code and the amount formatted as currency, and the
        // result is rendered as HTML.
        val promo = String.format(msg, bonds[position].code,  Tools().stringToCurrency(bonds[position].amount!!))

        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.itemView.txt_code_amount.text = Html.fromHtml(promo, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            holder.itemView.txt_code_amount.text = Html.fromHtml(promo)
        }

        //DATE_EXP_BOND_TAC
        val msgDate = context.getString(R.string.text_date_exp_bond)
        val strDate = String.format(msgDate,  bonds[position].dateExp)
        holder.itemView.txt_date_bond.text = strDate

        //SET_TERMS_CONDITIONS
        holder.itemView.terms_bond.setOnClickListener {
            // The bond's terms string is opened as a URI with ACTION_VIEW, and the system picks
            // the app that handles it.
            val intentTac = Intent(Intent.ACTION_VIEW)
            intentTac.data = Uri.parse(bonds[position].terms)
            context.startActivity(intentTac)
        }

        //PASSES THE CODE AND AMOUNT OF THE SELECTED BOND TO THE CALLBACK
        holder.itemView.setOnClickListener {
            // The position captured when the row was bound is the index used here, and a null code
            // or amount throws.
            onItemClick?.invoke(bonds[position].code!!, bonds[position].amount!!)
        }
    }

    inner class BondViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
