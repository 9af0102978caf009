/*
 * Shows a list of saved cards in a RecyclerView, each row with a masked number and a brand icon.
 * Taps on a row and on its delete icon are reported to the caller through two optional callbacks.
 * Each holder sets its click listeners once, when it is created, and binding only updates the
 * row's text and image.
 */
package com.dranonor.taxislibres.creditcard.listcard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.Franchise
import com.dranonor.taxislibres.model.modelkt.Tarjeta
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

import java.util.ArrayList

class CreditCardAdapter(private val tarjeta: ArrayList<Tarjeta>) :
    RecyclerView.Adapter<CreditCardAdapter.CreditCardViewHolder>() {

    /**
     * Receives the adapter position of the tapped row; while it is null, taps do nothing.
     */
    var onItemClick: ((Int) -> Unit)? = null
    var onItemClickDelete: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardViewHolder {
        val view = parent.inflate(R.layout.item_list_credit_card, false)
        return CreditCardViewHolder(view)
    }

    override fun getItemCount() = tarjeta.size

    override fun onBindViewHolder(holder: CreditCardViewHolder, position: Int) {
        val tarjetaItem = tarjeta[position]

        // Only the last digits are shown, so "1234" renders as "**** **** **** 1234".
        holder.itemView.findViewById<TextView>(R.id.txt_last_number).text = "**** **** **** " + tarjetaItem.lastDigits

        // The brand is compared with each Franchise value; a brand that matches none of them sets
        // no image here.
        when(tarjetaItem.brand) {
            Franchise.VISA.value -> holder.itemView.findViewById<ImageView>(R.id.img_franchise)
                .setImageResource(R.drawable.icon_visa)
            Franchise.MASTER.value -> holder.itemView.findViewById<ImageView>(R.id.img_franchise)
                .setImageResource(R.drawable.icon_master)
            Franchise.AMEX.value -> holder.itemView.findViewById<ImageView>(R.id.img_franchise)
                .setImageResource(R.drawable.icon_amex)
            Franchise.DINERS.value -> holder.itemView.findViewById<ImageView>(R.id.img_franchise)
                .setImageResource(R.drawable.icon_diners)
        }
    }

    inner class CreditCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // layoutPosition is read at tap time, so it gives the row's current place rather
                // than its place when it was bound.
                onItemClick?.invoke(layoutPosition)
            }
            itemView.findViewById<ImageView>(R.id.img_remove).setOnClickListener {
                onItemClickDelete?.invoke(layoutPosition)
            }
        }

    }
}
