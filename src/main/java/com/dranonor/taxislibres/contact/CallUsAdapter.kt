/*
 * Shows city and phone-number pairs in a RecyclerView and passes the phone number of a tapped row
 * to whatever callback the owner put in onItemClick. Each holder's click listener is attached
 * once, when the holder is created, and it reads the list at the holder's current layoutPosition.
 */
package com.dranonor.taxislibres.contact

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

class CallUsAdapter(private val phoneNumbers: List<DataCallUs>): RecyclerView.Adapter<CallUsAdapter.CallUsAdapterViewHolder>(){

    /**
     * Stays null until the owner assigns it, and the safe call then ignores taps.
     */
    var onItemClick: ((phone:String) -> Unit)? = null


    inner class CallUsAdapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * layoutPosition is read at tap time, so a recycled holder reports the entry it currently
         * shows.
         */
        init { itemView.setOnClickListener { onItemClick?.invoke(phoneNumbers[layoutPosition].phoneNumber) } }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallUsAdapterViewHolder {
        return CallUsAdapterViewHolder(parent.inflate(R.layout.item_call_us))
    }

    override fun onBindViewHolder(holder: CallUsAdapterViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txt_city).text = phoneNumbers[position].city
        holder.itemView.findViewById<TextView>(R.id.txt_phone_number).text = phoneNumbers[position].phoneNumber
    }

    override fun getItemCount(): Int {
        return phoneNumbers.size
    }

}
