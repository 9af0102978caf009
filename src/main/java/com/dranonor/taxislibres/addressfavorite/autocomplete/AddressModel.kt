/*
 * Describes one autocomplete suggestion, with optional type, city, and coordinates.
 */
package com.dranonor.taxislibres.addressfavorite.autocomplete

data class AddressModel(val idAddress:String,val address:String,val city: String?, val provider: String, val type: String?, val lat:Double?,val lng:Double?)
