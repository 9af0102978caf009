/*
 * Binds each Servicio of a list it holds by reference to an item_reservation row: a state label
 * whose text and color depend on the reservation state, a formatted date, and the origin and
 * destination addresses. onBindViewHolder looks up the row's views on every bind and sets every
 * one of them, so a recycled row keeps no value from an earlier item. A click passes the row
 * position to onItemClick, which the owner sets after construction. getTitle turns an upper-cased
 * state into the label shown.
 */
package com.dranonor.taxislibres.reservation.reservationlist

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.utils.TimeUtils
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

/**
 * The list is read on every count and bind, so the owner can change it in place and then call
 * notifyDataSetChanged.
 */
class ReservationAdapter(
    val reservation: List<Servicio>,
    val context: Context
): RecyclerView.Adapter<ReservationAdapter.ReservationHolder>(){

    private val TAG = ReservationAdapter::class.java.simpleName

    /**
     * Stays null until the owner assigns it, and clicks do nothing until then.
     */
    var onItemClick : ((Int) -> Unit)? = null

    inner class ReservationHolder(view: View): RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationHolder {
        val view = parent.inflate(R.layout.item_reservation)
        return ReservationHolder(view)
    }

    override fun getItemCount(): Int {
        return reservation.size
    }

    /**
     * The state is upper-cased before matching, so "new" and "NEW" take the same branch.
     */
    override fun onBindViewHolder(holder: ReservationHolder, position: Int) {

        // A missing state falls through to the "without state" text
        when(reservation[position].estadoReserva?.toUpperCase()){
            StateReservation.NEW.value,
            StateReservation.ON_ASSIGNMEN.value -> {
                // This branch runs only after the upper-cased state matched one of these values,
                // so the state is present here.
                holder.itemView.findViewById<TextView>(R.id.txt_state).text = getTitle(reservation[position].estadoReserva!!.toUpperCase())
                // From API 23 the color is read with a theme argument, which is null here; older
                // versions use the one-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.findViewById<TextView>(R.id.txt_state).setTextColor(context.resources.getColor(R.color.green_light_tl, null))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.txt_state).setTextColor(context.resources.getColor(R.color.green_light_tl))
                }
            }
            StateReservation.CANCELLED.value,
            StateReservation.ABANDONED.value,
            StateReservation.CONFIRMED.value,
            StateReservation.ACTIVE.value -> {
                holder.itemView.findViewById<TextView>(R.id.txt_state).text = getTitle(reservation[position].estadoReserva!!.toUpperCase())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.findViewById<TextView>(R.id.txt_state).setTextColor(context.resources.getColor(R.color.ticket_gray, null))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.txt_state).setTextColor(context.resources.getColor(R.color.ticket_gray))
                }
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.txt_state).text = context.getString(R.string.without_state_reservation)
                // A recycled row goes back to the layout's color.
                holder.itemView.findViewById<TextView>(R.id.txt_state).setTextColor(context.resources.getColor(R.color.ticket_black))
            }
        }

        // TimeUtils formats the raw fechaReserva string for display.
        holder.itemView.findViewById<TextView>(R.id.txt_date).text = TimeUtils.dateReservationDetails(reservation[position].fechaReserva)
        // The address is lower-cased and its first letter capitalized, so "CALLE 5 NORTE" shows as
        // "Calle 5 norte".
        holder.itemView.findViewById<TextView>(R.id.txt_origin).text = reservation[position].direccionPrincipal.toLowerCase().capitalize()

        // The let block returns non-null, so the fallback text is set only when there is no
        // destination.
        reservation[position].direccionDestino?.let { address ->
            holder.itemView.findViewById<TextView>(R.id.txt_destination).text = address.toLowerCase().capitalize()
        }?: kotlin.run {
            holder.itemView.findViewById<TextView>(R.id.txt_destination).text = context.getString(R.string.without_destination_address)
        }

        // The listener is replaced on every bind, and it reports the position as it was at bind
        // time.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position)
        }
    }

    /**
     * CONFIRMED, CANCELLED and ON_ASSIGNMEN take their titles from TitleStateReservation. Any
     * other state keeps its own text, so "PENDING" comes back as "Pending".
     */
    fun getTitle(state: String): String {
        var titleState = state
        if (state == StateReservation.CONFIRMED.value) {
            titleState = TitleStateReservation.CONFIRMED.title
        } else if (state == StateReservation.CANCELLED.value) {
            titleState = TitleStateReservation.CANCELLED.title
        } else if (state == StateReservation.ON_ASSIGNMEN.value) {
            titleState = TitleStateReservation.ON_ASSIGNMEN.title
        }

        // Every result is lower-cased with a capital first letter, mapped titles included.
        return titleState.toLowerCase().capitalize()
    }

}
