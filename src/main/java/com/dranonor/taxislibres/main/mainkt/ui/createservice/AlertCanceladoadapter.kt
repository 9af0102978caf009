/*
 * List adapter that shows each string of a fixed array as one row of the
 * item_list_motivos_cancelado layout. Recycled rows are reused through a holder stored in the view
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dranonor.taxislibres.R

class AlertCanceladoadapter( private var items: Array<String>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ItemViewHolder
        if (convertView == null) {
            // The row is inflated without a parent, so the layout params of the XML root are
            // ignored and the list assigns default ones.
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_list_motivos_cancelado, null)
            holder = ItemViewHolder(convertView)
            convertView?.tag = holder
        } else {
            holder = convertView.tag as ItemViewHolder
        }
        val currentlistItem: String = items[position]
        val textoMotivos = holder.textoMotivos
        textoMotivos?.text = currentlistItem
        return convertView as View
    }

    private class ItemViewHolder(row: View?) {
        var textoMotivos: TextView? = null

        init {
            this.textoMotivos = row?.findViewById<TextView>(R.id.txt_motivo)
        }
    }

    override fun getItem(position: Int): String {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Positions double as ids, so an id points to the same item only while the array is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
