/*
 * Lets the user pick an origin or destination address and hands it back to the calling activity as
 * an address string plus latitude and longitude in the result intent. The companion starters put a
 * mode string and optional prefill text and coordinates into the intent, and onCreate reads them
 * to set the hint, prefill the field and decide whether the map button stays visible. The
 * favorites view model feeds saved home, work and frequent-site rows into the shortcut menus and
 * the frequent-sites list. Every pick, whether from a shortcut, the list, the inherited
 * autocomplete observer or the map screen, ends in resultAddressSelected, which sets the result
 * and finishes.
 */
package com.dranonor.taxislibres.enterdestination

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.AdminFavoriteViewModel
import com.dranonor.taxislibres.addressfavorite.ConfirmLocationActivity
import com.dranonor.taxislibres.addressfavorite.ModelAddress
import com.dranonor.taxislibres.addressfavorite.autocomplete.AutocompleteAddressActivity
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.Address
import com.dranonor.taxislibres.main.selectLocation.SelectLocationOnMapActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres

import java.util.Calendar

class EnterAddressDestination : AutocompleteAddressActivity(){

    private val TAG = EnterAddressDestination::class.java.simpleName

    /**
     * Mode flags set from the launch type in onCreate; of the three, only the cloud-origin flag is
     * read here, and it changes the result intent's action.
     */
    private var isAddressOriginFromMarker = false
    private var isAddressOriginFromCloud = false
    private var isAddressDestinationFromMarker = false
    /**
     * The same ArrayList object is handed to FrecuentSitesAdapter, so the observer's clear and add
     * calls change the adapter's data directly and only need notifyDataSetChanged afterwards.
     */
    private var listFrecuentAddress = arrayListOf<ModelAddress>()
    private var adapter : FrecuentSitesAdapter? = null
    private var viewModelFavoriteAddress: AdminFavoriteViewModel? = null

    /**
     * Saved home and work rows, kept so the shortcut click listeners in action() can return their
     * address and coordinates.
     */
    private var addressHomeStr: String? = null
    private var addressHome: Address? = null
    private var addressOfficeStr: String? = null
    private var addressWork: Address? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before action() and configRecyclerFrecuentSite, so observers are registered before
        // the click listeners and the adapter exist.
        configViewModel()

        // With no type extra the whole branch is skipped and the field keeps its layout hint; any
        // unknown type gets the generic hint.
        intent.getStringExtra(EXTRA_IN_TYPE_ADDRESS)?.let {
            when(it){
                TYPE_ADDRESS_MARKER_ORIGIN -> {
                    isAddressOriginFromMarker = true
                    findViewById<EditText>(R.id.edit_address).hint = getString(R.string.autocomplete_hint_origen)

                    intent.getStringExtra(EXTRA_IN_TEXT_ADDRESS)?.let {
                        findViewById<EditText>(R.id.edit_address).setText(it) }
                    // The origin modes hide the map button, while the destination modes keep it.
                    openMap?.visibility = View.GONE
                }
                TYPE_ADDRESS_CLOUD_ORIGIN -> {
                    isAddressOriginFromCloud = true
                    findViewById<EditText>(R.id.edit_address).hint = getString(R.string.autocomplete_hint_origen)

                    intent.getStringExtra(EXTRA_IN_TEXT_ADDRESS)?.let {
                        findViewById<EditText>(R.id.edit_address).setText(it) }
                    openMap?.visibility = View.GONE
                }
                TYPE_ADDRESS_MARKER_DESTINATION, TYPE_ADDRESS_EDIT_DESTINATION -> {
                    isAddressDestinationFromMarker = true
                    findViewById<EditText>(R.id.edit_address).hint = getString(R.string.autocomplete_hint_destino)

                    intent.getStringExtra(EXTRA_IN_TEXT_ADDRESS)?.let { findViewById<EditText>(R.id.edit_address).setText(it) }
                }
                else -> { findViewById<EditText>(R.id.edit_address).hint = getString(R.string.autocomplete_hint_enter_address) }
            }
        }
        action()

        // The GPS button is hidden in every mode.
        findViewById<LinearLayout>(R.id.btn_location_gps).visibility = View.GONE

        configRecyclerFrecuentSite()
    }

    private fun configRecyclerFrecuentSite() {
        recycler?.visibility = View.VISIBLE
        adapter = FrecuentSitesAdapter(listFrecuentAddress)
        recycler?.adapter = adapter

        // A frequent-site tap returns the stored row directly; the row's address and latLng must
        // be non-null or the !! throws.
        adapter?.onItemClick = {

            resultAddressSelected(it.address!!, it.latLng!!.latitude,it.latLng!!.longitude)
            eventFirebaseAnalytics("select_address_history")
        }
    }

    override fun configViewModel() {
        super.configViewModel()
        observerAddressSelected()

        viewModelFavoriteAddress = ViewModelProvider(this).get(AdminFavoriteViewModel::class.java)
        viewModelFavoriteAddress?.getAllAddress()?.observe(this ) {

            // Cleared on each emission so a home or work row that has disappeared no longer shows
            // its shortcut. The Address objects are not reset.
            addressHomeStr = null
            addressOfficeStr = null
            // A null or empty emission leaves the list, the menus and the stored rows exactly as
            // they were.
            if ( it != null && it.isNotEmpty()) {
                listFrecuentAddress.clear()
                it.forEach { address ->
                    when(address.name){
                        "address_home" -> {
                            if (address.address != null){
                                addressHomeStr = address.address
                                addressHome = address
                            }
                        }
                        "address_work" -> {
                            if (address.address != null) {
                                addressOfficeStr = address.address
                                addressWork = address
                            }
                        }
                        "frecuent_sites" -> {
                            address.address?.let {direcc ->
                                listFrecuentAddress.add(ModelAddress(address.latitude!!,
                                    address.longitude!!,direcc))
                            }
                        }
                    }
                }

                // Home Address, Office Address
                adapter?.notifyDataSetChanged()
                // Both menus are hidden first and shown again only when a matching row with an
                // address was found in this emission.
                viewMenuHome?.visibility = View.GONE
                viewMenuOffice?.visibility = View.GONE
                addressHomeStr?.let {
                    findViewById<TextView>(R.id.txtAddHome).text = it
                    viewMenuHome?.visibility = View.VISIBLE
                }
                addressOfficeStr?.let {
                    findViewById<TextView>(R.id.txtAddOffice).text = it
                    viewMenuOffice?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun observerAddressSelected() {
        // Removes the observers attached by the parent's registration before attaching this one,
        // so a selection triggers only this handler.
        viewModel!!.getAddressLocation()?.removeObservers(this)
        viewModel!!.getAddressLocation()!!.observe(this) { addressLocation ->
            LogTaxisLibres.i(TAG, "Address location $addressLocation")

            addressLocation?.let{

                // Frequent-site rows are inserted while the list holds at most 10 entries; for
                // example, with 10 entries a new pick is still inserted, and with 11 it is passed
                // to updateAddressFrecuent instead. A pick with an empty address also takes the
                // update path.
                if (listFrecuentAddress.size <= 10 && it.address.isNotEmpty()) {
                    viewModelFavoriteAddress?.insert(Address(
                        "frecuent_sites", it.address, it.lat, it.lon, Calendar.getInstance().time, null))
                } else {
                    viewModelFavoriteAddress?.updateAddressFrecuent(Address(
                        "frecuent_sites", it.address, it.lat, it.lon, Calendar.getInstance().time, null))
                }

                // Coordinates are forced non-null, so a location without lat or lon throws here
                // after the database call.
                resultAddressSelected(it.address, it.lat!!, it.lon!!)
            }
        }
    }

    /***********************    Click listeners *********************/
    private fun action() {
        findViewById<LinearLayout>(R.id.btn_open_map).setOnClickListener {

            // Reuses the launch extras to centre the map; without coordinates in the intent both
            // values default to 0.0.
            val textAddress = intent.getStringExtra(EXTRA_IN_TEXT_ADDRESS)
            val latitude = intent.getDoubleExtra(EXTRA_IN_LATITUDE, 0.0)
            val longitud = intent.getDoubleExtra(EXTRA_IN_LONGITUDE, 0.0)
            SelectLocationOnMapActivity.startActivityForResultFinalPoint(
                this@EnterAddressDestination, latitude, longitud, textAddress)
        }

        // Only reachable once the observer has made the menu visible, which happens only after the
        // matching Address was stored, so its address is present; the coordinates are still forced
        // non-null.
        viewMenuHome?.setOnClickListener {
            resultAddressSelected(addressHome?.address!!, addressHome?.latitude!!,addressHome?.longitude!!)
        }

        viewMenuOffice?.setOnClickListener {
            resultAddressSelected(addressWork?.address!!, addressWork?.latitude!!,addressWork?.longitude!!)
        }
    }

    /**
     * To return the address
     */
    private fun resultAddressSelected(addressSelected: String, lat: Double, lon: Double) {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_OUT_ADDRESS, addressSelected)
        returnIntent.putExtra(EXTRA_OUT_LATITUDE, lat)
        returnIntent.putExtra(EXTRA_OUT_LONGITUDE, lon)
				
        // The cloud-origin mode marks the result with this action so the caller can tell it apart
        // from other results with the same extras.
        if (isAddressOriginFromCloud) { returnIntent.action =
            INITIAL_DINAMIC_ADDRESS
        }
        // Setting the result and then finishing returns control to the caller's onActivityResult.
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    // ************************** onActivityResult **************************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // A confirmed location closes this screen without setting a result, so the caller receives
        // the default cancelled result.
        if (requestCode == ConfirmLocationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish()
        }else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) { //When is successfully
            // The address is read under the key "addressOrigen", while the coordinates use this
            // class's output keys.
            val addressOrigin = data?.getStringExtra("addressOrigen")
            val latitudOnMap = data?.getDoubleExtra(EXTRA_OUT_LATITUDE, 0.0)
            val longitudOnMap= data?.getDoubleExtra(EXTRA_OUT_LONGITUDE, 0.0)

            // The coordinates can only be null when data is null, and in that case addressOrigin
            // is null too, so the address check alone gates forwarding.
            if (addressOrigin != null && latitudOnMap != null && longitudOnMap != null) {
                resultAddressSelected(addressOrigin, latitudOnMap, longitudOnMap)
            }
        }
    }

    /************************* Companion object *******************************/
    companion object {

        /**
         * Keys read from the launch intent. The latitude and longitude keys hold the same strings
         * as the output keys below.
         */
        private const val EXTRA_IN_TEXT_ADDRESS = "text_address"
        private const val EXTRA_IN_TYPE_ADDRESS = "type_address"
        private const val EXTRA_IN_LATITUDE = "latitud"
        private const val EXTRA_IN_LONGITUDE = "longitud"

        /**
         * Values accepted for the type extra; the two destination types are handled identically in
         * onCreate.
         */
        const val TYPE_ADDRESS_MARKER_DESTINATION = "address_marker_destination"
        const val TYPE_ADDRESS_EDIT_DESTINATION = "address_edit_destination"
        const val TYPE_ADDRESS_MARKER_ORIGIN = "address_marker_origin"
        const val TYPE_ADDRESS_CLOUD_ORIGIN = "address_cloud_origin"

        /**
         * Keys under which resultAddressSelected returns the chosen address and coordinates.
         */
        const val EXTRA_OUT_ADDRESS = "address"
        const val EXTRA_OUT_LATITUDE = "latitud"
        const val EXTRA_OUT_LONGITUDE = "longitud"
        const val INITIAL_DINAMIC_ADDRESS = "initial_dinamic_address"

        /**
         * Opens EnterAddressDestination and expects a result. You should override the method onActivityResult(...)
         */
        fun onStartActivityForResult(activity: Activity, requestCode: Int, typeAddress:String) {
            // Supplies no prefill text and no coordinates, so the map button opens with a 0.0
            // latitude and longitude.
            val intent = Intent(activity, EnterAddressDestination::class.java)
            intent.putExtra(EXTRA_IN_TYPE_ADDRESS, typeAddress)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens EnterAddressDestination and expects a result. You should override the method onActivityResult(...)
         */
        fun onStartActivityForResultWithAddress(activity: Activity, requestCode: Int, address:String, typeAddress:String) {
            val intent = Intent(activity, EnterAddressDestination::class.java)
            intent.putExtra(EXTRA_IN_TEXT_ADDRESS, address)
            intent.putExtra(EXTRA_IN_TYPE_ADDRESS, typeAddress)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * This is the only starter that provides the coordinates the map button passes on to
         * SelectLocationOnMapActivity.
         */
        fun onStartActivityForResultWithLocationAndAddress(activity: Activity, requestCode: Int, address:String, typeAddress:String, latitude:Double, longitude: Double) {
            val intent = Intent(activity, EnterAddressDestination::class.java)
            intent.putExtra(EXTRA_IN_TEXT_ADDRESS, address)
            intent.putExtra(EXTRA_IN_TYPE_ADDRESS, typeAddress)
            intent.putExtra(EXTRA_IN_LATITUDE, latitude)
            intent.putExtra(EXTRA_IN_LONGITUDE, longitude)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
