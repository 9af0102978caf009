/*
 * Turns text typed into an address field into suggestions from the Lupap web service, and turns a
 * chosen suggestion into a name, coordinates and city. Each network method builds its own Retrofit
 * service from ApiClientk's Lupap client and suspends on the call. Results go back only through
 * callbacks on the AutoCompleteProvider given to the constructor: onSuccessListAddress for
 * suggestion lists, onSuccessLocationAddress for a resolved location, and onFailureLupap for
 * failures. getAutocompleteApiLupap starts its own coroutine, while the two fetch methods are
 * suspend functions that must run inside the caller's coroutine.
 */
package com.dranonor.taxislibres.repository

import com.dranonor.taxislibres.addressfavorite.autocomplete.AddressModel
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.managerservice.kt.Apik
import com.dranonor.taxislibres.model.ResponseAutoCompleteLupap
import com.dranonor.taxislibres.model.ResponseGeoLupap
import com.dranonor.taxislibres.tools.LogTaxisLibres
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Locale

class AutoCompleteLupapProvider(private val autoCompleteProvider: AutoCompleteProvider, val codeCity: Int) {

    private val TAG = AutoCompleteLupapProvider::class.java.simpleName


    /**
     * Filters the text first. For five or more characters it launches a coroutine on the main
     * dispatcher that awaits autocompleteLupap and passes on either a converted list or a failure.
     * An empty text sends an empty list at once, and one to four characters do nothing. For
     * example, "calle" is queried while "cal" produces no callback.
     */
    fun getAutocompleteApiLupap(constraint: CharSequence) {
        // These exact partial inputs are ignored
        if (constraint.toString().lowercase(Locale.getDefault()) == "centro c") return
        if (constraint.toString().lowercase(Locale.getDefault()) == "estadio e") return
        if (constraint.toString().lowercase(Locale.getDefault()) == "estadio el c") return
        // "centro comercial " is 17 characters long, so this skips exactly one character typed
        // after it, as in "Centro Comercial A".
        if (constraint.toString().lowercase(Locale.getDefault()).contains("centro comercial ") && constraint.toString().length == 18) return

        LogTaxisLibres.i(TAG, constraint.toString())
        if (constraint.toString().isNotEmpty() && constraint.toString().length >= 5) {

            CoroutineScope(Dispatchers.Main).launch {
                val response = autocompleteLupap(constraint.toString())
                // Null means the request failed or threw. Both null and an empty list end in
                // onFailureLupap, with different log messages.
                if (response != null) {
                    if (response.size > 0) {
                        LogTaxisLibres.i(TAG, "Response lupap onSuccess")
                        autoCompleteProvider.onSuccessListAddress(responseToListAutoComplete(response!!))
                    } else {
                        LogTaxisLibres.i(TAG, "Response lupap onFailure 1")
                        autoCompleteProvider.onFailureLupap()
                    }
                } else {
                    LogTaxisLibres.i(TAG, "Response lupap onFailure 2")
                    autoCompleteProvider.onFailureLupap()
                }
            }
        } else if (constraint.toString().isEmpty()) {
            autoCompleteProvider.onSuccessListAddress(ArrayList())
        }
    }

    /**
     * Address items use the name for both of the first two fields. Place items put the id in the
     * first field instead.
     */
    private fun responseToListAutoComplete(responseAutoCompleteLupap: ArrayList<ResponseAutoCompleteLupap>): ArrayList<AddressModel> {
        val listAddressModel = ArrayList<AddressModel>()
        // Only "address" and "place" items with a name (and a place with its id) are kept, so a
        // non-empty response can still produce an empty list. The city may be missing.
        responseAutoCompleteLupap.forEach { place ->
            if (place.type == TYPE_ADDRESS && place.name != null) {
                listAddressModel.add(
                    AddressModel(
                        place.name!!,
                        place.name!!,
                        place.city,
                        NAME_PROVIDER,
                        place.type, null, null
                    )
                )
            } else if (place.type == TYPE_PLACE && place.id != null && place.name != null) {
                listAddressModel.add(
                    AddressModel(
                        place.id!!,
                        place.name!!,
                        place.city,
                        NAME_PROVIDER,
                        place.type, null, null
                    )
                )
            }
        }
        return listAddressModel
    }

    /**
     * Method allow get autocomplete suggestions from api lupap
     * @param constraint text typed by the user
     * @return list of suggestions, or null when the request fails
     */
    suspend fun autocompleteLupap(constraint: String): ArrayList<ResponseAutoCompleteLupap>? {
        var response: Response<ArrayList<ResponseAutoCompleteLupap>>? = null
        val apiService = ApiClientk()
        val client = apiService.clientLupap
        val service: Apik = client!!.create(Apik::class.java)
        try {
            val call = service.autoCompleteLupap(constraint, "all", "bogota")
            response = call.await()
            if (response!!.isSuccessful) {
                // A successful response with no body throws here. The catch below turns that into
                // null.
                return response.body()!!
            } else {
                return null
            }
        } catch (e: Exception) {
            LogTaxisLibres.e(TAG, "Exception " + e.message)
            return null
        }
    }

    /**
     * Method allow get place by id: name or address, latitude, longitude and city
     * @param placeId is type string
     */
    suspend fun requestFetchPlaceByIdLupap(placeId: String) {
        var responseGeoLupap: Response<ResponseGeoLupap>? = null
        val apiService = ApiClientk()
        val client = apiService.clientLupap
        val service: Apik = client!!.create(Apik::class.java)
        try {
            val call = service.getPlaceById(placeId)
            responseGeoLupap = call.await()

            // There is no isSuccessful check; an error response has no body, so this throws and is
            // caught below, which reports the failure.
            val responseDetails = responseGeoLupap!!.body()!!.response

            val name: String? = responseDetails?.properties?.commonName
            val coordinates: List<Double>? = responseDetails?.geometry?.coordinates
            val city: String? = responseDetails?.properties?.city

            // The common name is preferred, and the address is used only when the name is missing.
            // If coordinates or city are missing, or both name and address are absent, no callback
            // is made at all. A coordinates list with fewer than two entries throws, and the catch
            // reports onFailureLupap.
            if (name != null && coordinates != null && city != null) {
                autoCompleteProvider.onSuccessLocationAddress(
                    name,
                    coordinates[1],
                    coordinates[0],
                    city
                )
            } else {
                val address: String? = responseDetails?.properties?.address
                if (address != null && coordinates != null && city != null) {
                    autoCompleteProvider.onSuccessLocationAddress(
                        address,
                        coordinates[1],
                        coordinates[0],
                        city
                    )
                }
            }

        } catch (e: Exception) {

            LogTaxisLibres.e(TAG, "Exception " + e.message)
            autoCompleteProvider.onFailureLupap()
        }
    }

    /**
     * Method allow get place by name: address, latitude, longitude and city
     * @param name is type string
     */
    suspend fun requestFetchPlaceByNameLupap(name: String) {
        var responseGeoLupap: Response<ResponseGeoLupap>? = null
        val apiService = ApiClientk()
        val client = apiService.clientLupap
        val service: Apik = client!!.create(Apik::class.java)
        try {
            val call = service.getPlaceByName(name)
            responseGeoLupap = call.await()
            // A non-successful response, or a body whose response is null, ends without any
            // callback.
            if (responseGeoLupap!!.isSuccessful) {
                val responseDetails = responseGeoLupap.body()!!.response
                if (responseDetails != null) {

                    val address: String? = responseDetails?.properties?.address
                    val city: String? = responseDetails?.properties?.city
                    // A missing address, city or coordinate throws inside the try. The catch below
                    // only logs, so the provider hears nothing, unlike in
                    // requestFetchPlaceByIdLupap.
                    val latitud = responseDetails?.geometry?.coordinates!!.get(1)!!
                    val longitud = responseDetails?.geometry?.coordinates!!.get(0)!!
                    autoCompleteProvider.onSuccessLocationAddress(
                        address!!,
                        latitud,
                        longitud,
                        city!!
                    )
                }
            }
        } catch (e: Exception) {
            LogTaxisLibres.e(TAG, "Exception " + e.message)
        }
    }


    companion object {
        /**
         * NAME_PROVIDER is stored in each AddressModel built here. The two type strings are
         * compared against each item's type to decide which items are kept.
         */
        val NAME_PROVIDER = "Lupap"

        val TYPE_PLACE = "place"
        val TYPE_ADDRESS = "address"

    }
}
