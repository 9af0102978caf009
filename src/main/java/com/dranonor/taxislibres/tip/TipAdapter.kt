/*
 * Fills the tip grid. Each cell shows its value as currency and is highlighted only if its
 * position equals row_index. A tap calls selectTip, which moves the highlight, redraws every cell
 * and reports the position through onItemClick. TipActivity also calls selectTip directly to
 * preselect an incoming tip, and the same callback runs in that case too.
 */
package com.dranonor.taxislibres.tip

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.utils.Tools
import com.dranonor.taxislibres.utils.ViewTip
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

class TipAdapter(private val valueList: List<String>) : RecyclerView.Adapter<TipAdapter.ViewHolder>() {
    var onItemClick: ((Int) -> Unit)? = null
    /**
     * -1 means no cell is highlighted.
     */
    private var row_index = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_tip, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<ViewTip>(R.id.btn_tip).txtTip.text = Tools().stringToCurrency(valueList[position])
        holder.itemView.findViewById<ViewTip>(R.id.btn_tip).setOnClickListener{
           selectTip(position)
        }

        // Both branches are needed because views are recycled: a reused view could still show an
        // old highlight.
        if (row_index == position) holder.itemView.findViewById<ViewTip>(R.id.btn_tip).btnSelected(true)
        else holder.itemView.findViewById<ViewTip>(R.id.btn_tip).btnSelected(false)
    }

    fun selectTip(position : Int){
        row_index = position
        // Redrawing every cell clears the highlight on the cell that was selected before, since
        // its position is not tracked separately.
        notifyDataSetChanged()
        onItemClick?.invoke(position)
    }

    override fun getItemCount() = valueList.size

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
