/*
 * Shows the incidence reasons as a single-choice list of checkable cards. The adapter reads the
 * list its activity fills and notifies it about. posItemClick holds the selected position, and a
 * tap reports the row to onitemClick, stores its position, and redraws every row so that only that
 * row stays checked.
 */
package com.dranonor.taxislibres.psqtracking.createpqs

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.psqtracking.createpqs.model.DataList
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate
import kotlinx.android.synthetic.main.item_incidence_card.view.*

class IncidenceSelectionAdapter(private val incidencia: ArrayList<DataList>) : RecyclerView.Adapter<IncidenceSelectionAdapter.IncidenceSelectionViewHolder>() {

    private val TAG: String = IncidenceSelectionAdapter::class.java.simpleName
    var onitemClick: ((DataList) -> Unit)? = null
    var posItemClick: Int? = null

    inner class IncidenceSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncidenceSelectionViewHolder {
        val view = parent.inflate(R.layout.item_incidence_card, false)
        return IncidenceSelectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: IncidenceSelectionViewHolder, position: Int) {
        val dataList = incidencia[position]
        holder.itemView.txt_incidence.text = dataList.nombre
        // Recycled views keep the state of their last row, so each bind clears the check before
        // possibly setting it again.
        holder.itemView.chk_incideence.isChecked = false
        if (posItemClick != null && position == posItemClick ) {
            holder.itemView.chk_incideence.isChecked = true
        }
        holder.itemView.setOnClickListener {
            onitemClick?.invoke(dataList)
            // The position is the one captured at bind time. notifyDataSetChanged rebinds all
            // rows, which moves the check mark to this row and clears it from the row chosen
            // before.
            posItemClick = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return incidencia.size
    }
}
