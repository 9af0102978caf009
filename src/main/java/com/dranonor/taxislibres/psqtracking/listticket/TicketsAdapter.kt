/*
 * Binds each ticket Data item to an item_ticket_create row showing its type, its number with
 * status, and its parsed date, and reports row taps to the owner as positions through onItemClick.
 */
package com.dranonor.taxislibres.psqtracking.listticket

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.ticket.Data
import com.dranonor.taxislibres.utils.Tools
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

class TicketsAdapter(var tickets: ArrayList<Data>) :
    RecyclerView.Adapter<TicketsAdapter.TicketViewHolder>() {
    val TAG = TicketsAdapter::class.java.simpleName
    /**
     * Set by the owner after construction; while it is null, taps are ignored.
     */
    var onItemClick: ((Int) -> Unit)? = null

    class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
        return TicketViewHolder(
            parent.inflate(
                R.layout.item_ticket_create
            )
        )
    }

    override fun getItemCount(): Int {
        return tickets.size
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = tickets[position].tipo
        holder.itemView.findViewById<TextView>(R.id.txt_ticket_number).text =
            "Ticket ${tickets[position].ticket} , ${tickets[position].estado}"

        holder.itemView.findViewById<TextView>(R.id.txt_date).text =
            Tools.parseDate(tickets[position].fecha)
        // The listener captures the position at bind time. The list only changes through
        // notifyDataSetChanged, which rebinds the visible rows, so the captured index matches the
        // current list.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position)
        }
    }
}
