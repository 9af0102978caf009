/*
 * Chooses one of three autocomplete providers by city, forwards each query to it and publishes the
 * results through LiveData for observers. The three use flags hold the routing state.
 * providerDefault sets one flag at construction, and each failure callback clears them all and
 * enables a fallback for the next query without retrying the current one. The providers call back
 * into this class as their AutoCompleteProvider, so the LiveData getters must run before any
 * result arrives.
 */
package com.dranonor.taxislibres.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.addressfavorite.autocomplete.AddressLocation
import com.dranonor.taxislibres.addressfavorite.autocomplete.AddressModel
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres

class RepositoryAutoComplete(context: Context) : AutoCompleteProvider {
    private val TAG = RepositoryAutoComplete::class.java.simpleName
    /**
     * Read once at construction; later changes to the last city code do not alter routing or
     * fallbacks.
     */
    private val codeCity = Aplicacion.lastCodeCity
    private var listAddressModel: MutableLiveData<ArrayList<AddressModel>>? = null
    private var addressLocation: MutableLiveData<AddressLocation>? = null
    private var providerGoogle: AutoCompleteGoogleProvider
    private var providerLupap: AutoCompleteLupapProvider
    private var providerHere: AutoCompleteHereProvider
    private var useHere = false
    private var useLupap = false
    private var useGoogle = false



    init {
        providerGoogle = AutoCompleteGoogleProvider(this, codeCity, context)
        providerLupap = AutoCompleteLupapProvider(this, codeCity)
        providerHere = AutoCompleteHereProvider(this, codeCity)
        providerDefault(codeCity)
    }

    /**
     * Lupap has first priority, then Here, then Google, and Google is also used when no flag is
     * set.
     */
    fun getAddressAutocomplete(constraint: CharSequence) {
        if (useLupap) {
            providerLupap.getAutocompleteApiLupap(constraint)
        } else if (useHere) {
            providerHere.getAutocompleteApiHere(constraint)
        } else if (useGoogle) {
            providerGoogle.getAddressAutocompleteFromGoogle(constraint)
        } else {
            providerGoogle.getAddressAutocompleteFromGoogle(constraint)
        }
    }


    // /Asignando el proveedor que se usara en primera instancia
    private fun providerDefault(codeCity: Int) {
        when (codeCity) {
            Constants.ID_BOGOTA -> useLupap = true //Bogota
            Constants.ID_CALI -> useHere = true //Cali
            else -> useGoogle = true
        }
    }

    //Desabilitando todos los proveedores
    private fun resetAllProvider() {
        useHere = false
        useLupap = false
        useGoogle = false
    }

    private fun enableHere() {
        useHere = true
    }

    private fun enableLupap() {
        useLupap = true
    }

    private fun enableGoogle() {
        useGoogle = true
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards;
     * onSuccessListAddress dereferences it, so this must be called before any list result comes
     * in.
     */
    fun getAddressAutoComplete(): LiveData<ArrayList<AddressModel>> {
        if (listAddressModel == null) {
            listAddressModel = MutableLiveData()
        }
        return listAddressModel as MutableLiveData<ArrayList<AddressModel>>
    }

    fun getAddressLocation(): LiveData<AddressLocation> {
        if (addressLocation == null) {
            addressLocation = MutableLiveData()
        }
        return addressLocation as MutableLiveData<AddressLocation>
    }

    override fun onSuccessListAddress(listAddress: ArrayList<AddressModel>) {
        listAddressModel!!.value = listAddress
    }

    /**
     * In Bogotá a Lupap failure moves routing to Here; any other city falls back to Google.
     */
    override fun onFailureLupap() {
        when (codeCity) {
            Constants.ID_BOGOTA -> {
                //Bogota
                //Aqui se puede configurar el siguiente api
                //utilizando todos
                resetAllProvider()
                enableHere()
            }
            else -> {
                resetAllProvider()
                enableGoogle()
            }
        }
    }

    /**
     * In Bogotá a Here failure goes back to Lupap, so Lupap and Here alternate there after each
     * failure; Cali and every other city go to Google.
     */
    override fun onFailureHere() {
        when (codeCity) {
            Constants.ID_BOGOTA -> {
                //Bogota
                resetAllProvider()
                enableLupap()
            }
            Constants.ID_CALI -> {
                //Cali
                resetAllProvider()
                enableGoogle()
            }
            else -> {
                resetAllProvider()
                enableGoogle()
            }
        }
    }

    /**
     * Only Cali reacts, moving back to Here so that Here and Google alternate; for any other city
     * the Google flag stays set and the next query goes to Google again.
     */
    override fun onFailureGoogle() {
        if (codeCity == Constants.ID_CALI) {
            //Cali
            //Aqui se puede configurar el siguiente api
            //utilizando todos
            resetAllProvider()
            enableHere()
        }
    }

    /**
     * The same precondition as the list applies: getAddressLocation must have been called before
     * this runs.
     */
    override fun onSuccessLocationAddress(address: String, lat: Double, lon: Double,
                                          city: String) {
        LogTaxisLibres.i(TAG, "$address $lat,$lon" )
        addressLocation!!.value = AddressLocation(address, lat, lon, city)
    }


    suspend fun requestFetchPlaceByIdLupap(placeId: String) {
        providerLupap.requestFetchPlaceByIdLupap(placeId)
    }

    suspend fun requestFetchPlaceByNameLupap(name: String) {
        providerLupap.requestFetchPlaceByNameLupap(name)
    }

    fun requestFetchPlaceByIdGoogle(placeId: String) {
        providerGoogle.requestFetchPlace(placeId)
    }

    /**
     * Resolves a Here suggestion without a network call, using the coordinates that
     * processResponse already stored in the model; lat and lng must be non-null.
     */
    fun requestFetchPlaceByHere(address: AddressModel) {
        addressLocation!!.value = AddressLocation(
            address.address, address.lat!!, address.lng!!,
            address.city
        )
    }


}
