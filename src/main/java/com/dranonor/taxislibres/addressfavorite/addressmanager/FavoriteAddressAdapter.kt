/*
 * Renders the shared list of favorite address items as rows and reports user actions through two
 * callback properties that the activity assigns. A row click passes the adapter position, and the
 * remove button passes the item's id and address text. Each row's icon is chosen from its
 * uppercased name. The remove button appears only for items flagged as saved addresses.
 */
package com.dranonor.taxislibres.addressfavorite.addressmanager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

import java.util.Locale

class FavoriteAddressAdapter(private val addresses: ArrayList<ItemFavoriteAddress>) : RecyclerView.Adapter<FavoriteAddressAdapter.FavoriteAddressViewHolder>() {

    /**
     * Both callbacks are nullable, so clicks are ignored until they are set.
     */
    var onitemClick:  ((Int) -> Unit)? = null
    var onitemClickRemove:  ((Int?, String) -> Unit)? = null

    inner class FavoriteAddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION while a row is being removed,
                // and the activity's index checks ignore that value.
                onitemClick?.invoke(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteAddressViewHolder {
        return FavoriteAddressViewHolder(parent.inflate(R.layout.item_favorite_address, false))
    }

    override fun getItemCount(): Int {
        return (addresses.size)
    }

    override fun onBindViewHolder(holder: FavoriteAddressViewHolder, position: Int) {
        val item = addresses[position]
        holder.itemView.findViewById<TextView>(R.id.txt_address).text = item.address
        holder.itemView.findViewById<TextView>(R.id.txt_address_name).text = item.addressName
        // The name is uppercased before matching, so the labels Casa and Oficina map to their
        // icons. Any other name gets the generic icon, and a null name throws.
        when (item.addressName!!.uppercase(Locale.getDefault())){
            "CASA" -> holder.itemView.findViewById<ImageView>(R.id.img_address_icon).setImageResource(R.drawable.icon_home_favorite)
            "OFICINA" -> holder.itemView.findViewById<ImageView>(R.id.img_address_icon).setImageResource(R.drawable.icon_office_favorite)
            "GIMNASIO" -> holder.itemView.findViewById<ImageView>(R.id.img_address_icon).setImageResource(R.drawable.icon_gym)
            "NOVI@" -> holder.itemView.findViewById<ImageView>(R.id.img_address_icon).setImageResource(R.drawable.icon_gbfriend)
            else -> holder.itemView.findViewById<ImageView>(R.id.img_address_icon).setImageResource(R.drawable.icon_frecuent)
        }
        // The listener is set on every bind so that a recycled view reports the item now bound to
        // it.
        holder.itemView.findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            onitemClickRemove?.invoke(item.id,item.address)
        }
        // Visibility is reset first because a recycled view may still be GONE from an earlier
        // placeholder row.
        holder.itemView.findViewById<ImageButton>(R.id.btn_remove).visibility = View.VISIBLE
        if (!item.isAddress){
            holder.itemView.findViewById<ImageButton>(R.id.btn_remove).visibility = View.GONE
        }
    }
}
