/*
 * Renders a ticket's list of states as a vertical timeline with two row layouts: states whose tipo
 * is "principal" get the first card, and every other state gets the second. A state coloured
 * "green" shows the enabled icon and gray text, and any other state shows the disabled icon and
 * light gray text. The last green state in the list is overridden to black text. That position is
 * found by a backward scan when view holders are created, and both holder types read it while
 * binding.
 */
package com.dranonor.taxislibres.psqtracking.tracking

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.ticket.Estado
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

class TrackingTicketAdapter(val list: List<Estado>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var lastPositionGreen: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Set here so it exists before the first bind, since a holder is always created before it
        // is bound.
        lastPositionGreen = getPositionLastGreen()
        when (viewType) {
            1 -> return TrackingViewHolderFirstCard(parent.inflate(R.layout.item_ticket_first))
            else -> return TrackingViewHolderSecondCard(parent.inflate(R.layout.item_ticket_second))
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the same test as getItemViewType, so the cast matches the holder created for this
        // type; changing one test without the other breaks the cast.
        when (list[position].tipo == "principal") {
            true -> (holder as TrackingViewHolderFirstCard).bind(position)
            else -> (holder as TrackingViewHolderSecondCard).bind(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (list[position].tipo == "principal") {
            true -> 1
            else -> 2
        }
    }

    private inner class TrackingViewHolderFirstCard(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgStateOk: ImageView = itemView.findViewById(R.id.img_state_ok)
        var txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        var txtDate: TextView = itemView.findViewById(R.id.txt_date)

        fun bind(position: Int) {
            val item = list[position]
            txtTitle.text = item.nombre
            txtDate.text = item.fecha
            when (item.color == "green") {
                true -> {
                    imgStateOk.setImageResource(R.drawable.icon_ticket_ok_enabled)
                    txtTitle.setTextColor(context.resources.getColor(R.color.ticket_gray))
                }
                else -> {
                    imgStateOk.setImageResource(R.drawable.icon_ticket_ok_disabled)
                    txtTitle.setTextColor(context.resources.getColor(R.color.ticket_gray_light))
                }
            }

            itemView.setOnClickListener {
                // States without a link ignore clicks; otherwise the link opens in whatever app
                // handles ACTION_VIEW.
                item.link?.let { link ->
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    context.startActivity(browserIntent)
                }
            }

            //garantiza que el último elemento verde tenga color negro
            lastPositionGreen?.let {
                // Runs after the colour choice above so it overrides that choice; with no green
                // state the position is -1 and never matches.
                if (position == it) {
                    txtTitle.setTextColor(context.resources.getColor(R.color.ticket_black))
                }
            }
        }
    }

    private inner class TrackingViewHolderSecondCard(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgStateOk: ImageView = itemView.findViewById(R.id.img_state_transicion)
        var txtMessage: TextView = itemView.findViewById(R.id.txt_message)

        fun bind(position: Int) {
            val data = list[position]
            txtMessage.text = data.nombre
            when (data.color == "green") {
                true -> {
                    imgStateOk.setImageResource(R.drawable.icon_ticket_process_enabled)
                    txtMessage.setTextColor(context.resources.getColor(R.color.ticket_gray))
                }
                else -> {
                    imgStateOk.setImageResource(R.drawable.icon_ticket_process_disabled)
                    txtMessage.setTextColor(context.resources.getColor(R.color.ticket_gray_light))
                }
            }

            //garantiza que el último elemento verde con transición tenga color negro
            lastPositionGreen?.let {
                // As in the first card, this override must come after the colour choice, and -1
                // matches no row.
                if (position == it) {
                    txtMessage.setTextColor(context.resources.getColor(R.color.ticket_black))
                }
            }
        }
    }

    /**
     * Walks backwards from the end; after previous() returns an element, nextIndex() is that
     * element's index. For colours [green, green, gray], the scan passes index 2, stops at index 1
     * and returns 1; with no green state it returns -1.
     */
    private fun getPositionLastGreen(): Int {
        val iter: ListIterator<Estado> = list.listIterator(list.size)
        while (iter.hasPrevious()) {
            if (iter.previous().color == "green") {
                return iter.nextIndex()
            }
        }
        return -1
    }
}
