/*
 * Lets the address search screen get suggestions and resolve a picked one into a location, passing
 * work to RepositoryAutoComplete. Callers observe listAddress() and getAddressLocation(), whose
 * LiveData objects come from the repository. They then call getListAddress with the typed text and
 * requestFetchPlace with the chosen suggestion. requestFetchPlace checks the suggestion's
 * provider, and for Lupap its type, to pick the repository lookup.
 */
package com.dranonor.taxislibres.addressfavorite.autocomplete

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.repository.AutoCompleteGoogleProvider
import com.dranonor.taxislibres.repository.AutoCompleteHereProvider
import com.dranonor.taxislibres.repository.AutoCompleteLupapProvider
import com.dranonor.taxislibres.repository.RepositoryAutoComplete
import com.dranonor.taxislibres.tools.LogTaxisLibres

import kotlinx.coroutines.launch

class AutocompleteAddressViewModel(
    val aplicacion: Application
) : AndroidViewModel(aplicacion){

    private val TAG = AutocompleteAddressViewModel::class.java.simpleName

    /**
     * There is one repository per ViewModel, so its LiveData lasts as long as the ViewModel,
     * including across configuration changes.
     */
    private var repository = RepositoryAutoComplete(aplicacion)

    fun listAddress(): LiveData<ArrayList<AddressModel>> = repository.getAddressAutoComplete()

    fun getAddressLocation(): LiveData<AddressLocation> = repository.getAddressLocation()

    fun getListAddress(address: String){
        repository.getAddressAutocomplete(address)
    }

    fun requestFetchPlace(address: AddressModel){
        // Runs in viewModelScope, so the lookup is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // Lupap suggestions are split by type. A TYPE_ADDRESS entry is looked up by name and a
            // TYPE_PLACE entry by id, both using idAddress. Any other type does nothing.
            if (address.provider == AutoCompleteLupapProvider.NAME_PROVIDER){
                if (address.type == AutoCompleteLupapProvider.TYPE_ADDRESS) {
                    LogTaxisLibres.i(TAG, "Lupap address by name")
                    repository.requestFetchPlaceByNameLupap(address.idAddress)
                }else if (address.type == AutoCompleteLupapProvider.TYPE_PLACE) {
                    LogTaxisLibres.i(TAG, "Lupap place by placeId")
                    repository.requestFetchPlaceByIdLupap(address.idAddress)
                }
            }
            else if (address.provider == AutoCompleteGoogleProvider.NAME_PROVIDER) {
                LogTaxisLibres.i(TAG, "Google by placeId")
                repository.requestFetchPlaceByIdGoogle(address.idAddress)
            }else if (address.provider == AutoCompleteHereProvider.NAME_PROVIDER){
                LogTaxisLibres.i(TAG, "Here by placeId")
                repository.requestFetchPlaceByHere(address)
            }
        }
    }
}
