/*
 * Looks up address suggestions in Google Places and resolves a chosen suggestion to a name and
 * coordinates, reporting every outcome to the AutoCompleteProvider callback.
 * getAddressAutocompleteFromGoogle sends the typed text with a location bias for the city and a
 * country filter, then passes the predictions on as AddressModel items. The caller then passes a
 * placeId from that list to requestFetchPlace. Both requests share autocompleteSessionToken, which
 * is replaced only after a successful fetch, so the typing and the final selection fall in one
 * Places session. Errors, and searches that return no predictions, go to onFailureGoogle.
 */
package com.dranonor.taxislibres.repository

import android.content.Context

import com.dranonor.taxislibres.addressfavorite.autocomplete.AddressModel
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

import org.xms.g.maps.model.LatLngBounds

class AutoCompleteGoogleProvider(
    private val autoCompleteProvider: AutoCompleteProvider,
    val codeCity: Int, val context: Context
) {

    companion object {
        /**
         * Stored as the provider label in every AddressModel built by processResponse.
         */
        val NAME_PROVIDER = "Google"
    }

    private val TAG = AutoCompleteGoogleProvider::class.java.simpleName

    /**
     * Created once in init from the given context and used for both the prediction and the fetch
     * requests.
     */
    var placesClient: PlacesClient
    /**
     * Shared by every autocomplete request and the following fetch. It is renewed in the fetch
     * success handler, which starts a new session.
     */
    var autocompleteSessionToken: AutocompleteSessionToken

    init {
        placesClient = Places.createClient(context)
        autocompleteSessionToken = AutocompleteSessionToken.newInstance()
    }

    /**
     * Texts of 1 to 4 characters send nothing and invoke no callback, so the list the caller shows
     * stays as it was. An empty text clears it with an empty list, and 5 or more characters run a
     * query. For example, "Calle" (5 characters) is queried while "Call" is ignored.
     */
    fun getAddressAutocompleteFromGoogle(constraint: CharSequence) {
        if ( (constraint.toString().isNotEmpty()) && ( constraint.toString().length >= 5) ){
            val mapGoogleLimits = boundByCityToGoogle(codeCity)
            // Converts the city bounds into Places types, with the southwest corner first and the
            // northeast corner second. This relies on boundByCityToGoogle building its bounds in
            // that order.
            val mapTarget = RectangularBounds.newInstance(
                LatLng(  mapGoogleLimits.southwest.latitude, mapGoogleLimits.southwest.longitude),
                LatLng( mapGoogleLimits.northeast.latitude, mapGoogleLimits.northeast.longitude)
            )

            LogTaxisLibres.i(TAG, "SessionToken $autocompleteSessionToken")

            val request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(mapTarget)
                .setCountry("CO")
                .setSessionToken(autocompleteSessionToken)
                .setQuery(constraint.toString())
                .build()

            placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(object :
                    com.google.android.gms.tasks.OnSuccessListener<com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse> {
                    override fun onSuccess(response: com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse) {
                        // A successful call with zero predictions is reported as a failure, so the
                        // caller handles "nothing found" and errors through the same path.
                        if (response.autocompletePredictions.size > 0) {
                            LogTaxisLibres.i(TAG, "Response google onSuccess")
                            autoCompleteProvider.onSuccessListAddress(processResponse(response.autocompletePredictions))
                        }
                        else {
                            LogTaxisLibres.i(TAG, "Response google onFailure")
                            autoCompleteProvider.onFailureGoogle()
                        }
                    }
                }).addOnFailureListener(object : com.google.android.gms.tasks.OnFailureListener {
                    // The status code is logged only for ApiException. Every exception type still
                    // ends in onFailureGoogle.
                    override fun onFailure(e: Exception) {
                        if (e is ApiException) {
                            LogTaxisLibres.e(TAG, "Place not found: ${e.statusCode}")
                            LogTaxisLibres.i(TAG, "Sin direcciones by google onfailure")
                        }
                        LogTaxisLibres.i(TAG, "Response google onFailure")
                        autoCompleteProvider.onFailureGoogle()
                    }
                })
        }
        else if ((constraint.toString().isEmpty())){
            autoCompleteProvider.onSuccessListAddress(arrayListOf())
        }
    }

    /**
     * Requests only ID, NAME, ADDRESS and LAT_LNG. The name and coordinates are read with !!, so a
     * place that lacks them throws inside the success listener.
     */
    fun requestFetchPlace(placeId: String) {
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.builder(placeId, placeFields)
            .setSessionToken(autocompleteSessionToken)
            .build()

        val startTime = System.currentTimeMillis()

        placesClient.fetchPlace(request)
            .addOnSuccessListener(object :
                com.google.android.gms.tasks.OnSuccessListener<FetchPlaceResponse> {
                override fun onSuccess(response: FetchPlaceResponse) {
                    val place = response.place

                    val endTime = System.currentTimeMillis()


                    // Uses the second comma-separated part of the address, or the place name when
                    // there is no comma. For example, "Calle 10 # 5-20, Bogotá, Colombia" gives "
                    // Bogotá", leading space included, while "Bogotá" alone falls back to the
                    // name.
                    var addressPlace = place.address
                    if (addressPlace != null) {
                        addressPlace = addressPlace.split(",").let {
                            if (it.size > 1) it[1] else place.name!!
                        }
                        if (addressPlace == null)
                            addressPlace = place.name!!

                    } else {
                        addressPlace = place.name!!
                    }

                    // Renewed only on success. After a failed fetch, the next searches keep using
                    // the old token.
                    autocompleteSessionToken = AutocompleteSessionToken.newInstance()

                    autoCompleteProvider.onSuccessLocationAddress(
                        place.name!!,
                        place.latLng!!.latitude,
                        place.latLng!!.longitude,
                        addressPlace
                    )
                }
            }
            ).addOnFailureListener(object : com.google.android.gms.tasks.OnFailureListener {
                override fun onFailure(e: Exception) {
                    if (e is ApiException) {
                        LogTaxisLibres.e(TAG, "Place not found: ${e.statusCode}")
                    }
                    autoCompleteProvider.onFailureGoogle()
                }
            })
    }

    /**
     * Maps each prediction, in order, to an AddressModel holding the placeId, the primary text as
     * the title, the secondary text as the detail and the provider label. The last three fields
     * are null until a fetch fills in the location. Passing null as the style returns the text
     * without any character styling.
     */
    private fun processResponse(array: List<AutocompletePrediction>): ArrayList<AddressModel> {
        val addressesAutocomplete = arrayListOf<AddressModel>()

        for (i in array.indices) {
            val addressAutocomplete = AddressModel(
                array[i].placeId,
                array[i].getPrimaryText(null).toString(),
                array[i].getSecondaryText(null).toString(),
                NAME_PROVIDER,
                null,
                null,
                null
            )
            addressesAutocomplete.add(addressAutocomplete)
        }
        return addressesAutocomplete
    }

    // Search bounds for the known city codes; any other code gets bounds covering the whole country
    private fun boundByCityToGoogle(codeCity : Int) : LatLngBounds{
        // Each branch lists the southwest corner first and the northeast corner second. For
        // example, Bogotá spans latitudes 4.482864 to 4.875763 and longitudes -74.325864 to
        // -74.007852. These are bias bounds rather than a restriction, so results outside the box
        // can still appear.
        return when(codeCity){
            Constants.ID_BOGOTA -> {
                LatLngBounds(
                    org.xms.g.maps.model.LatLng(4.482864, -74.325864),
                    org.xms.g.maps.model.LatLng(4.875763, -74.007852)
                )
            }
            Constants.ID_MEDELLIN -> {
                LatLngBounds(
                    org.xms.g.maps.model.LatLng(6.11912, -75.691428),
                    org.xms.g.maps.model.LatLng(6.51495, -75.277567)
                )
            }
            Constants.ID_CALI -> {
                LatLngBounds(
                    org.xms.g.maps.model.LatLng(3.2871004, -76.5924007),
                    org.xms.g.maps.model.LatLng(3.563965, -76.45878)
                )
            }
            54001 -> {
                LatLngBounds(
                    org.xms.g.maps.model.LatLng(7.765106, -72.555417),
                    org.xms.g.maps.model.LatLng(7.954174, -72.461090)
                )
            }
            68001 -> {
                LatLngBounds(
                    org.xms.g.maps.model.LatLng(6.96972, -73.191498),
                    org.xms.g.maps.model.LatLng(7.165632, -73.0646457)
                )
            }
            else -> {
                LatLngBounds(
                    org.xms.g.maps.model.LatLng(1.156927, -78.256502),
                    org.xms.g.maps.model.LatLng(11.343399, -71.840486)
                )
            }
        }
    }
}
