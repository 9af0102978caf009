/*
 * Shows a list of frequent addresses in a RecyclerView, one capitalised address per row, and
 * reports the tapped row's ModelAddress through the onItemClick callback. The list is held by
 * reference, so the owner changes it in place and then calls notifyDataSetChanged.
 */
package com.dranonor.taxislibres.enterdestination

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.ModelAddress
import com.dranonor.taxislibres.utils.Tools

class FrecuentSitesAdapter(var modelAddressList: List<ModelAddress>) : RecyclerView.Adapter<FrecuentSitesAdapter.MyViewHolder>(){

    
    private val TAG = FrecuentSitesAdapter::class.java.simpleName

    /**
     * Set by the owner after construction; taps are ignored while it is null.
     */
    var onItemClick: ((ModelAddress)-> Unit)? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var address: TextView = itemView.findViewById(R.id.small_address)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_frecuent_site, parent, false)

        return MyViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val modelAddress = modelAddressList[position]

        // The address is forced non-null, so a row without one throws while it is being bound.
        holder.address.text = Tools.convertFirstLetterCapitalSentence(modelAddress.address!!)

        // The listener captures the model bound at this position and is replaced when the holder
        // is rebound to another row.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(modelAddress)
        }
    }


    override fun getItemCount() :Int {
        return modelAddressList.size
    }
}
