package com.dranonor.taxislibres.chat

import android.content.Context
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.Mensaje

/**
 * Chat rows with the text and time of each message. The list passed in is kept by reference, so
 * the activity refills it and calls notifyDataSetChanged; a null list shows an empty chat. The
 * driver's messages (toUser) sit on the left, the user's on the right, each in its own colour.
 */
class ChatMessageAdapter(context: Context, @LayoutRes private val resource: Int, items: ArrayList<Mensaje>?) :
    ArrayAdapter<Mensaje>(context, resource, items ?: ArrayList()) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row: View
        val holder: ItemViewHolder
        // Reused rows carry their holder in tag, avoiding findViewById on every bind.
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false)
            holder = ItemViewHolder(row)
            row.tag = holder
        } else {
            row = convertView
            holder = row.tag as ItemViewHolder
        }

        val mensaje = getItem(position)!!
        holder.message.text = mensaje.mensaje
        // fechaCreacion is in milliseconds; a message without it shows no time.
        holder.time.text = mensaje.fechaCreacion?.let { DateFormat.format("hh:mm a", it) } ?: ""

        if (mensaje.toUser) {
            holder.container.gravity = Gravity.START
            holder.bubble.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
        } else {
            holder.container.gravity = Gravity.END
            holder.bubble.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }
        return row
    }

    private class ItemViewHolder(row: View) {
        val container: LinearLayout = row.findViewById(R.id.container_message)
        val bubble: LinearLayout = row.findViewById(R.id.bubble_message)
        val message: TextView = row.findViewById(R.id.txt_message)
        val time: TextView = row.findViewById(R.id.txt_time)
    }
}
