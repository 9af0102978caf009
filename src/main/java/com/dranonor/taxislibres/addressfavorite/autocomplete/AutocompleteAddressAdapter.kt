/*
 * Shows address suggestions in a RecyclerView, one row per entry with its address and city, and
 * reports a tapped row to an optional callback. Each view holder sets its click listener once, in
 * init, and reads its current adapter position only when tapped, so rows reused for other
 * positions still report the right entry. The adapter keeps the list it was given and does not
 * copy it.
 */
package com.dranonor.taxislibres.addressfavorite.autocomplete

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

class AutocompleteAddressAdapter(
    private val listAddress: ArrayList<AddressModel>
) : RecyclerView.Adapter<AutocompleteAddressAdapter.AutocompleteAddressViewHolder>(){

    /**
     * Set by the host screen. While it is null, taps are ignored.
     */
    var onItemClick: ((AddressModel) -> Unit)? = null

    inner class AutocompleteAddressViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView){

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is -1 (RecyclerView.NO_POSITION) while the holder is not
                // bound, for example during a removal. This check skips those taps.
                if (bindingAdapterPosition >= 0)
                    // The callback gets a new AddressModel copied field by field from the list
                    // entry, not the list element itself.
                    onItemClick?.invoke(
                        AddressModel(
                            listAddress[bindingAdapterPosition].idAddress,
                            listAddress[bindingAdapterPosition].address,
                            listAddress[bindingAdapterPosition].city,
                            listAddress[bindingAdapterPosition].provider,
                            listAddress[bindingAdapterPosition].type,
                            listAddress[bindingAdapterPosition].lat,
                            listAddress[bindingAdapterPosition].lng,
                        )
                    )
            }
        }
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AutocompleteAddressViewHolder {
        return parent.inflate(R.layout.item_address_autocomplete, false)
            .run { AutocompleteAddressViewHolder(this) }
    }

    override fun getItemCount(): Int = listAddress.size

    override fun onBindViewHolder(
        holder: AutocompleteAddressViewHolder,
        position: Int
    ) {
        // Views are looked up on every bind, because the holder keeps no references to them.
        holder.itemView.findViewById<TextView>(R.id.txt_address).text = listAddress[position].address
        holder.itemView.findViewById<TextView>(R.id.txt_city).text = listAddress[position].city
    }

}
