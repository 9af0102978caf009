/*
 * Turns a latitude/longitude pair into an android.location.Address and publishes it through
 * LiveData. getAddressByLocation starts a chain: a Lupap request through Retrofit. If that fails
 * or has no address, the platform Geocoder runs on a worker thread, and its failure leads to the
 * Google geocoding request. A stage that succeeds writes the address field, and the Google stage
 * writes null when it fails. getCityAddressSdk is a separate, synchronous geocoder lookup that
 * writes the lazily created city LiveData. setDataAddress is the shared step that copies only the
 * non-null parts into an Address.
 */
package com.dranonor.taxislibres.repository

import android.app.Application
import android.location.Address
import android.location.Geocoder
import androidx.lifecycle.MutableLiveData
import com.dranonor.taxislibres.managerservice.Api
import com.dranonor.taxislibres.managerservice.ApiClient
import com.dranonor.taxislibres.model.ResponseGeoLupap
import com.dranonor.taxislibres.model.ResponseGeocoderGoogle
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.gson.Gson
import java.io.IOException
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RepositoryGetAddress(application: Application) {

    private val TAG = RepositoryGetAddress::class.java.simpleName
    private val geocoder: Geocoder = Geocoder(application)
    private val COUNTRY: String = "country"
    private val LOCALITY: String = "locality"
    private val SUBLOCALITY: String = "sublocality"
    private val NEIGHBORHOOD: String = "neighborhood"
    /**
     * Created only by cityFromRepo; getCityAddressSdk dereferences it with !!, so cityFromRepo has
     * to be called before that method.
     */
    private var city: MutableLiveData<Address>? = null
    /**
     * Receives an Address from whichever stage of the chain succeeds, or null once the Google
     * stage fails.
     */
    var address: MutableLiveData<Address> = MutableLiveData()

    /**
     * Returns at once; the result arrives later in address.
     */
    fun getAddressByLocation(latitud: Double, longitud: Double) {
        getAddressFromLupap(latitud, longitud)
    }

    // Lookup order: Lupap, then the Android geocoder, then the Google geocoding API.
    private fun getAddressFromLupap(latitud: Double, longitud: Double) {
        LogTaxisLibres.i(TAG, "Geocoder 1 Lupap: ")
        ApiClient
            .getClientLupap()
            .create(
                Api::class.java
            )
            .getAddressWithLupap(latitud.toString(), longitud.toString())?.enqueue(object :
                Callback<ResponseGeoLupap> {
                override fun onResponse(
                    call: Call<ResponseGeoLupap>,
                    response: Response<ResponseGeoLupap>
                ) {
                    val body = response.body()

                    // The response is used only if it carries an address string. Otherwise the
                    // Android geocoder is tried on a new thread, because Retrofit delivers this
                    // callback on the main thread and getFromLocation blocks.
                    if (response.isSuccessful
                        && body != null
                        && body.response?.properties?.address != null
                    ) {

                        val buildAddress = Address(Locale.getDefault())
                        // Index 1 of the coordinates list is passed as latitude and index 0 as
                        // longitude, so [-74.07, 4.71] gives latitude 4.71 and longitude -74.07.
                        // The country code is passed as null.
                        val coordinates = body.response!!.geometry!!.coordinates
                        setDataAddress(
                            buildAddress,
                            body.response!!.properties!!.address!!.capitalize(),
                            body.response!!.properties!!.city,
                            null,
                            body.response!!.properties!!.country,
                            body.response!!.properties!!.admin1,
                            body.response!!.properties!!.admin4,
                            coordinates?.get(1),
                            coordinates?.get(0)
                        )
                        // setValue is allowed here because this callback runs on the main thread.
                        address.value = buildAddress

                    } else {
                        Thread { getAddressSdk(latitud, longitud) }.start()
                    }

                }

                override fun onFailure(call: Call<ResponseGeoLupap>, t: Throwable) {
                    // Network or parsing failures move on to the next stage instead of clearing
                    // address.
                    Thread { getAddressSdk(latitud, longitud) }.start()
                }

            })
    }

    // Runs on its own thread, as getFromLocation blocks; the result is posted to the main thread.
    private fun getAddressSdk(latitud: Double, longitud: Double) {
        LogTaxisLibres.i(TAG, "Geocoder 2 Android Sdk: ")
        var addresses: List<Address>? = null
        try {
            // At most three results are requested, but only the first is used below.
            addresses = geocoder.getFromLocation(latitud, longitud, 3)
        } catch (ex: IOException) {
            LogTaxisLibres.e(TAG, "Error sdk geocoder: ${ex.message}")
        }

        addresses?.let { addressList ->

            if (addressList.size > 0) {

                // Unnamed roads are dropped; "_et" results are also looked up with Google.
                if (addressList[0].getAddressLine(0).lowercase(Locale.getDefault()).contains("unnamed road") ||
                    addressList[0].getAddressLine(0).lowercase(Locale.getDefault()).contains("_et")
                ) {
                    if (addressList[0].getAddressLine(0).lowercase(Locale.getDefault()).contains("unnamed road")) {
                        LogTaxisLibres.e(TAG, "Geocoder unnamed road: ")
                        // Returning here posts nothing and starts no further lookup, so observers
                        // of address get no value for this request.
                        return
                    }
                    getAddressFromLocation(latitud, longitud)
                }

                // For example "calle 10 # 5-20, bogotá, colombia" splits into "calle 10 # 5-20", "
                // bogotá" and " colombia", and only the first matches a street marker below.
                val arrayAddress =
                    addressList[0].getAddressLine(0).lowercase(Locale.getDefault()).split(",")

                arrayAddress.forEach { str ->
                    if (str.contains("cl")
                        || str.contains("calle")
                        || str.contains("carrera")
                        || str.contains("cr")
                        || str.contains("kr")
                    ) {
                        addressList[0]
                            .setAddressLine(
                                0,
                                str.capitalize()
                            )
                    }

                }
                // postValue hands the result to the main thread, since this code runs on the
                // worker thread.
                this.address.postValue(addressList[0])


            } else {
                // An empty result list goes to the Google stage.
                getAddressFromLocation(latitud, longitud)
            }

        }?: run {
            // addresses stays null when getFromLocation threw IOException, and that case also goes
            // to the Google stage.
            getAddressFromLocation(latitud, longitud)
        }
    }

    /**
     * Creates city on first call and returns the same instance afterwards.
     */
    fun cityFromRepo(): MutableLiveData<Address> {
        if (city == null) {
            city = MutableLiveData()
        }
        return city!!
    }

    /**
     * Blocking lookup that writes city with setValue, so it must run on the main thread, and only
     * after cityFromRepo has created city. Unlike the main chain it has no fallback and publishes
     * null when nothing is found.
     */
    fun getCityAddressSdk(latitud: Double, longitud: Double) {

        var addresses: List<Address>? = null
        try {
            addresses = geocoder.getFromLocation(latitud, longitud, 3)
        } catch (ex: IOException) {
            LogTaxisLibres.e(TAG, "Error sdk geocoder: ${ex.message}")
        }

        if (addresses != null && addresses.isNotEmpty()) {
            val arrayAddress =
                addresses[0].getAddressLine(0).lowercase(Locale.getDefault()).split(",")

            arrayAddress.forEach { str ->
                if (str.contains("cl")
                    || str.contains("calle")
                    || str.contains("carrera")
                    || str.contains("cr")
                    || str.contains("kr")
                ) {
                    addresses[0]
                        .setAddressLine(
                            0,
                            str.capitalize()
                        )
                }
            }
            // Uses the same street-segment selection as getAddressSdk, but without the
            // unnamed-road check.
            city!!.value = addresses[0]

        } else {
            city!!.value = null
        }
    }

    private fun getAddressFromLocation(latitud: Double, longitud: Double) {
        LogTaxisLibres.e(TAG, "Geocoder 3 Api Google: ")

        // The coordinates are sent as one "lat,lng" string, for example "4.71,-74.07".
        ApiClient
            .getClientGoogle()
            .create(Api::class.java)
            .getAddressWithGoogle("$latitud,$longitud", "YOUR_GOOGLE_MAPS_API_KEY")?.enqueue(object :
                Callback<ResponseGeocoderGoogle> {
                override fun onResponse(
                    call: Call<ResponseGeocoderGoogle>,
                    response: Response<ResponseGeocoderGoogle>
                ) {
                     val body = response.body()
                    body?.let {


                        // Only a successful HTTP response with status OK and at least one result
                        // builds an address. A null body, an HTTP error, a missing field or any
                        // other status sets address to null, which ends the chain.
                        if (response.isSuccessful
                            && it.status != null
                            && it.results != null
                        ) {

                            if (it.status == "OK" && it.results!!.isNotEmpty()) {

                                LogTaxisLibres.i(TAG,"Address from google geocoder: ${Gson().toJson(response.body())}")

                                it.results?.let { listResults ->

                                    val buildAddress = Address(Locale.getDefault())

                                    // Only the first result is used.
                                    getAddressResponse(buildAddress, listResults[0], latitud, longitud)

                                    address.value = buildAddress

                                } ?: run {
                                    address.value = null
                                }
                            } else {
                                if (it.status == "REQUEST_DENIED") {
                                    LogTaxisLibres.w(TAG, "REQUEST_DENIED")
                                }
                                address.value = null
                            }

                        } else {
                            address.value = null
                        }

                    } ?: run {
                        address.value = null
                    }

                }

                // A transport failure also ends the chain with null.
                override fun onFailure(call: Call<ResponseGeocoderGoogle>, t: Throwable) {
                    LogTaxisLibres.e(TAG, "Geocoder option 3 onFailure: ${t.localizedMessage}")
                    address.value = null
                }

            })

    }

    /**
     * Only non-null arguments overwrite fields, so anything passed as null keeps the Address
     * default.
     */
    private fun setDataAddress(addr: Address,
                               addressLine: String,
                               city: String?,
                               countryCode: String?,
                               nameCountry: String?,
                               admin: String?,
                               subAdmin: String?,
                               latitude: Double?,
                               longitud: Double?) {
        addr.setAddressLine(0, addressLine)
        city?.let {
            addr.locality = it
        }
        nameCountry?.let {
            addr.countryName = it
        }
        admin?.let {
            addr.adminArea = it
        }
        subAdmin?.let {
            addr.subAdminArea = it
        }
        latitude?.let {
            addr.latitude = it
        }
        longitud?.let{
            addr.longitude = it
        }
    }

    /**
     * Builds the Address from one Google result, taking latitude and longitude from the request
     * rather than from the response.
     */
    private fun getAddressResponse(addr: Address,
                                   response: ResponseGeocoderGoogle.Results, latitud: Double,
                                   longitud: Double) {

        var formatedAddress = response.formatted_address
        var arrayAddress =
            formatedAddress.lowercase(Locale.getDefault()).split(",")

        // Uses the same street-segment selection as the SDK path, with "ac" as an extra marker. If
        // no segment matches, the full formatted address is kept.
        arrayAddress.forEach { str ->
            if (str.contains("cl")
                || str.contains("calle")
                || str.contains("carrera")
                || str.contains("cr")
                || str.contains("kr")
                || str.contains("ac")
            ) {
                formatedAddress = str.capitalize()
            }
        }

        var city: String? = null
        var country: String? = null
        var admin1: String? = null
        var admin4: String? = null

        // Components are mapped by type: locality to locality, sublocality to adminArea,
        // neighborhood to subAdminArea, and country to countryName. A later component of the same
        // type overwrites an earlier one, and a component listing several of these types fills
        // each of them.
        response.address_components.forEach { component ->
            if(component.types.contains(LOCALITY)){
                city = component.long_name
            }
            if(component.types.contains(SUBLOCALITY)){
                admin1 = component.long_name
            }
            if(component.types.contains(NEIGHBORHOOD)){
                admin4 = component.long_name
            }
            if(component.types.contains(COUNTRY)){
                country = component.long_name
            }
        }
        setDataAddress(addr, formatedAddress, city, null, country, admin1, admin4, latitud, longitud)

    }

}
