/*
 * The callback contract through which each autocomplete provider reports a suggestion list, a
 * resolved location or its own failure.
 */
package com.dranonor.taxislibres.repository

import com.dranonor.taxislibres.addressfavorite.autocomplete.AddressModel

interface AutoCompleteProvider{

    fun onSuccessLocationAddress(address: String, lat: Double, lon: Double, city: String)
    fun onSuccessListAddress(listAddress: ArrayList<AddressModel>)
    fun onFailureGoogle()
    fun onFailureHere()
    fun onFailureLupap()
}
