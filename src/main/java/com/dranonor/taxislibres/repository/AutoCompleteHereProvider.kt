/*
 * Turns a typed address query into AddressModel suggestions from the Here autocomplete service and
 * reports the outcome through an AutoCompleteProvider callback. getAutocompleteApiHere filters the
 * query and launches a main-thread coroutine. That coroutine gets the raw response from
 * autocompleteHere, and processResponse then maps each usable item. The city code given at
 * construction fixes locationStrToHere, which every request sends along with the query. A null
 * response, an empty item list or an empty mapped list ends in onFailureHere instead of
 * onSuccessListAddress.
 */
package com.dranonor.taxislibres.repository

import com.dranonor.taxislibres.addressfavorite.autocomplete.AddressModel
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.managerservice.kt.Apik
import com.dranonor.taxislibres.model.responseautocompletehere.Item
import com.dranonor.taxislibres.model.responseautocompletehere.ResponseAutocompleteHere
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class AutoCompleteHereProvider(private val autoCompleteProvider: AutoCompleteProvider, private val codeCity: Int) {
    private val TAG = AutoCompleteHereProvider::class.java.simpleName
    private val nameProvider = NAME_PROVIDER
    /**
     * A lat,lng string passed with each request; init sets it only for the two cities, and it
     * stays empty for any other city code.
     */
    private var locationStrToHere = ""
    private var limit = "20"


    companion object {
        val NAME_PROVIDER = "Here"
    }

    init {
        if (codeCity == Constants.ID_BOGOTA) {
            locationStrToHere = "4.636659,-74.090986" //Bogotá
        } else if (codeCity == Constants.ID_CALI) {
            locationStrToHere = "3.415968,-76.521546" //Cali
        }
    }

    fun getAutocompleteApiHere(constraint: CharSequence) {
        // For example, "Cal" (3 characters) returns with no callback, while "Calle" (5) goes on to
        // a request.
        if (constraint.isEmpty() || constraint.length < 5) {
            // Only an empty query clears the list; short queries are ignored
            if (constraint.isEmpty()) {
                autoCompleteProvider.onSuccessListAddress(ArrayList())
            }
            return
        }

        // Uses the main dispatcher so the callbacks, which may set LiveData values, fire on the
        // main thread; the network wait inside autocompleteHere suspends instead of blocking.
        CoroutineScope(Dispatchers.Main).launch {

            val responseHere = autocompleteHere(constraint.toString())

            if (responseHere != null) {

                // An empty item list is reported as a failure, which lets the callback owner
                // switch to another provider for the next query.
                if (responseHere.items?.isNotEmpty()!!) {

                    // processResponse may drop every item, so a non-empty response can still end
                    // in failure.
                    if (processResponse(responseHere).isNotEmpty()) {
                        LogTaxisLibres.i(TAG, "Response here onSuccess")
                        autoCompleteProvider.onSuccessListAddress(processResponse(responseHere))
                    } else {
                        LogTaxisLibres.i(TAG, "Response here onFailure")
                        autoCompleteProvider.onFailureHere()
                    }
                } else {
                    LogTaxisLibres.i(TAG, "Response here onFailure")
                    autoCompleteProvider.onFailureHere()

                }

            } else {
                LogTaxisLibres.i(TAG, "Response here onFailure")
                autoCompleteProvider.onFailureHere()
            }

        }

    }

    /**
     * Keeps the service's order and skips any item that lacks a label or a position. The name is
     * the text before the first comma, and the city is picked by substring, checking Bogotá before
     * Cali. For example, label "Calle 10 # 5-20, Cali, Valle" gives name "Calle 10 # 5-20" and
     * city "Cali"; a label naming neither city leaves city null.
     */
    private fun processResponse(response: ResponseAutocompleteHere): ArrayList<AddressModel> {
        val listAddressModel = ArrayList<AddressModel>()
        val addressList: List<Item>? = response.items
        if (addressList != null) {

            for (item in addressList) {
                var name: String? = null
                var city: String? = null

                //La direccion
                val address: String? = item.address?.label

                //La ciudad
                if (address != null) {
                    name = address.split(",")[0]
                    if (address.lowercase(Locale.getDefault()).contains("bogot")) city =
                        "Bogotá" else if (address.lowercase(Locale.getDefault())
                            .contains("cali")
                    ) city = "Cali"
                }

                //La latitud y la longitud
                val location = item.position

                //Si hay direccion y localizacion
                if (name != null && location != null) {
                    listAddressModel.add(
                        AddressModel(
                            item.id, name, city, nameProvider,
                            null, location.lat, location.lng
                        )
                    )
                }
            }

        }
        return listAddressModel
    }


    /**
     * Builds a fresh service from the Here client on each call and suspends on the request.
     * Returns the body only for a successful HTTP status; an error status or any thrown exception
     * gives null, and the exception is logged, not rethrown.
     */
    suspend fun autocompleteHere(autocomplete: String): ResponseAutocompleteHere? {
        val retrofit = ApiClientk().clientHere
        val webService = retrofit!!.create(
            Apik::class.java
        )

        var responseAutocompleteHere: ResponseAutocompleteHere? = null
        try {
            val call = webService.autoCompleteHere(
                autocomplete,
                "countryCode:COL", locationStrToHere,
                "YOUR_HERE_API_KEY", limit
            )
            val response = call.await()
            if (response.isSuccessful) {
                responseAutocompleteHere = response.body()!!
            }
        } catch (e: Exception) {
            LogTaxisLibres.e(TAG, "Exception ${e.message}")
        }
        return responseAutocompleteHere
    }


}
