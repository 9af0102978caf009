/*
 * Holds one favorite address entry: optional id, name, address, and flag.
 */
package com.dranonor.taxislibres.addressfavorite.addressmanager

data class ItemFavoriteAddress (val id:Int?,val addressName: String, val address:String,val isAddress:Boolean)
