/*
 * Shows each ListadeVales entry as a RecyclerView row with its company, cencos and voucher number,
 * choosing an available or unavailable icon from the number. The row layout comes from the inflate
 * extension on the parent ViewGroup. When a row is tapped, the adapter passes that row's numvale
 * to onitemClick, if one has been set.
 */
package com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectionone

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.voucher.voucherlist.ListadeVales
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate
import kotlinx.android.synthetic.main.item_list_vale.view.*

class VoucherAdapter (private val voucherList: ArrayList<ListadeVales>) :
    RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder>() {

    // Receives the numvale of the tapped row; while it is null, taps do nothing.
    var onitemClick : ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder {

        val view = parent.inflate(R.layout.item_list_vale, false)

        return VoucherViewHolder(view)
    }

    override fun getItemCount(): Int {

        return  voucherList.size
    }

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {

        val voucher = voucherList[position]

        holder.itemView.company.text = voucher.empresa.toLowerCase().capitalize()
        // Expects nomcenco to be non-null; a null value throws here.
        holder.itemView.cencos.text = voucher.nomcenco?.toLowerCase()!!.capitalize()
        holder.itemView.number_vale.text = voucher.numvale

        // The available icon is set first because holders are recycled; without it, a reused row
        // that last showed a "0" entry would keep the unavailable icon.
        holder.itemView.icon_vale.setImageResource(R.drawable.icon_voucher_available)

        // This is an exact string match, so only "0" switches the row to the "Sin vales asignados"
        // text.
        if (voucher.numvale == "0"){

            holder.itemView.icon_vale.setImageResource(R.drawable.icon_voucher_not_available)
            holder.itemView.number_vale.text = "Sin vales asignados"
        }
    }


    inner class VoucherViewHolder(v: View)
        : RecyclerView.ViewHolder(v) {

            private var view: View = v

            init {

                v.setOnClickListener{
                    // layoutPosition picks the list entry bound to this holder when it is clicked.
                    onitemClick?.invoke(voucherList[layoutPosition].numvale)
                }
            }
    }
}
