/*
 * Carries a resolved address with its coordinates and an optional city.
 */
package com.dranonor.taxislibres.addressfavorite.autocomplete

data class AddressLocation(val address:String, val lat: Double, val lon: Double,val city: String?)
