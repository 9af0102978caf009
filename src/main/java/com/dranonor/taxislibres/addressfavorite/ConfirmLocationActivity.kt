/*
 * Shows one map location passed in by the caller, lets the user pick a name for it, and saves it
 * as a favorite address through AdminFavoriteViewModel. onCreate picks the HMS or GMS layout and
 * requests the map asynchronously. Only when onMapReady runs does showAddress copy the address,
 * coordinate and city extras into fields, draw the marker and move the camera. The intent action
 * and the name buttons write the shared fields nameAddress, which is the name that gets saved, and
 * actionStr, which picks the marker icon on every redraw.
 */
package com.dranonor.taxislibres.addressfavorite

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.Address
import com.dranonor.taxislibres.addressfavorite.enterfavoritename.FavoriteNameActivity
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.android.gms.maps.SupportMapFragment as GoogleSupportMapFragment
import com.huawei.hms.maps.SupportMapFragment as HuaweiSupportMapFragment

import java.util.Locale

import org.xms.g.maps.CameraUpdateFactory
import org.xms.g.maps.ExtensionMap
import org.xms.g.maps.OnMapReadyCallback
import org.xms.g.maps.model.BitmapDescriptorFactory
import org.xms.g.maps.model.CameraPosition
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.MapStyleOptions
import org.xms.g.maps.model.MarkerOptions
import org.xms.g.utils.GlobalEnvSetting

class ConfirmLocationActivity : AppCompatActivity(), OnMapReadyCallback {
    private val TAG: String = ConfirmLocationActivity::class.java.simpleName
    /**
     * Assigned in configViewModel during onCreate; later code dereferences it with !! and relies
     * on that order.
     */
    private var viewModel: AdminFavoriteViewModel? = null
    /**
     * Filled by the LiveData observer and read only by the duplicate-name check in
     * saveFavoriteAddress.
     */
    private var listAddress: ArrayList<Address> = arrayListOf()
    /**
     * Null until onMapReady, and while it is null viewMap and showMarkerLocationUser change
     * nothing on screen.
     */
    var mMap: ExtensionMap? = null

    private var address: String? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var city: String? = null
    /**
     * The name stored with the address. It is set by the intent action, the name buttons or the
     * FavoriteNameActivity result, and while it is null saving only shows a toast.
     */
    private var nameAddress: String? = null
    /**
     * Icon key read by smallMarker; it is a different value from the saved name (the gym button
     * saves "Gimnasio" but sets ADDRESS_NAME_GYM here).
     */
    private var actionStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because action and configByAction look up views that exist only after
        // setContentView inflates the layout.
        setContentViewLayout()
        makeStatusBarTransparent()
        action()
        configViewModel()
        configByAction()
        // Copies the launch action into actionStr so that smallMarker draws the home or office
        // icon for those actions.
        intent?.action.let { action ->
            if (action != null) {
                actionStr = action
            }
        }
    }


    /**
     * Only "address_home" and "address_work" fix the name and hide the name choices; any other or
     * null action leaves nameAddress null until a button sets it.
     */
    private fun configByAction() {
        intent.action.let { action ->
            if (action != null) {
                if (action.equals("address_home")) {
                    hideOptionsName()
                    // The title joins the string resource with a fixed Spanish suffix, so that
                    // suffix is not localised.
                    findViewById<TextView>(R.id.txt_title).text = getString(R.string.add_favorite_address) + " para casa"
                    nameAddress = "address_home"
                } else if (action.equals("address_work")) {
                    hideOptionsName()
                    findViewById<TextView>(R.id.txt_title).text = getString(R.string.add_favorite_address) + " para oficina"
                    nameAddress = "address_work"
                }
            }
        }
    }

    /**
     * Hides the explanation and the name buttons when the action has already fixed the name.
     */
    private fun hideOptionsName() {
        findViewById<TextView>(R.id.txt_info).visibility = View.GONE
        findViewById<LinearLayout>(R.id.container_names).visibility = View.GONE
    }

    /**
     * latitude and longitude are only assigned in showAddress, which runs from onMapReady and only
     * when the address, latitude and longitude extras are all present. Until then the name buttons
     * do not move the map.
     */
    private fun action() {

        findViewById<LinearLayout>(R.id.btn_friend).setOnClickListener { v: View? ->
            nameAddress = "Novi@"
            selectBtnFriend()
            actionStr = ADDRESS_NAME_GBFREND
            // Redraws the marker so that the icon matches the actionStr just set; viewMap clears
            // the map before adding the new marker.
            if (latitude != null && longitude != null) viewMap(LatLng(latitude!!, longitude!!))
        }
        findViewById<LinearLayout>(R.id.btn_gym).setOnClickListener { v: View? ->
            nameAddress = "Gimnasio"
            selectBtnGym()
            actionStr = ADDRESS_NAME_GYM
            if (latitude != null && longitude != null) viewMap(LatLng(latitude!!, longitude!!))
        }
        findViewById<LinearLayout>(R.id.btn_other_name).setOnClickListener { v: View? ->
            selectBtnOtherName()
            // The chosen name arrives later in onActivityResult, so until then nameAddress keeps
            // any earlier value, such as the gym name if that button was tapped first.
            FavoriteNameActivity().onStartActivityForResult(this@ConfirmLocationActivity)
            actionStr = ADDRESS_NAME_OTHER
            if (latitude != null && longitude != null) viewMap(LatLng(latitude!!, longitude!!))
        }

        // Passes the current field values, which are all null if showAddress never found the
        // extras.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { v: View? ->
            saveFavoriteAddress(address, latitude, longitude, city, nameAddress)
        }

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { v: View? ->
            onBackPressed()
        }
    }
    private fun selectBtnFriend() {
        findViewById<LinearLayout>(R.id.btn_friend).setBackgroundResource(R.drawable.bg_border_favorite_name_selected)
        findViewById<LinearLayout>(R.id.btn_gym).setBackgroundResource(R.drawable.bg_border_favorite_name)
        findViewById<LinearLayout>(R.id.btn_other_name).setBackgroundResource(R.drawable.bg_border_favorite_name)
    }

    private fun selectBtnGym() {
        findViewById<LinearLayout>(R.id.btn_friend).setBackgroundResource(R.drawable.bg_border_favorite_name)
        findViewById<LinearLayout>(R.id.btn_gym).setBackgroundResource(R.drawable.bg_border_favorite_name_selected)
        findViewById<LinearLayout>(R.id.btn_other_name).setBackgroundResource(R.drawable.bg_border_favorite_name)
    }

    private fun selectBtnOtherName() {
        findViewById<LinearLayout>(R.id.btn_friend).setBackgroundResource(R.drawable.bg_border_favorite_name)
        findViewById<LinearLayout>(R.id.btn_gym).setBackgroundResource(R.drawable.bg_border_favorite_name)
        findViewById<LinearLayout>(R.id.btn_other_name).setBackgroundResource(R.drawable.bg_border_favorite_name_selected)
    }

    /**
     * A name already present in listAddress inserts nothing. A null name only shows a toast and
     * keeps the screen open; otherwise the activity finishes with RESULT_OK.
     */
    private fun saveFavoriteAddress(address: String?, latitude: Double?, longitude: Double?, city: String?, nameAddress: String?) {
        // Names are compared with ==, which is exact and case-sensitive, so "gimnasio" does not
        // match a stored "Gimnasio".
        val listAddressRepeat: List<Address> = listAddress.filter {
            nameAddress == it.name
        }
        if (listAddressRepeat.isEmpty()){
            if (nameAddress != null) {
                viewModel!!.insert(Address(nameAddress, address, latitude, longitude, null, city))
            } else {
                Toast.makeText(this@ConfirmLocationActivity, "Es necesario seleccionar el nombre", Toast.LENGTH_LONG).show()
                return
            }
        }

        // Also reached when the name already exists, so the caller gets RESULT_OK whether or not a
        // row was inserted.
        setResult(RESULT_OK)
        finish()
    }

    private fun setContentViewLayout(){
        // Each layout holds the fragment id that its init method looks up, so the layout and the
        // init call must stay paired or the cast fails.
        if (GlobalEnvSetting.isHms()) {
            setContentView(R.layout.activity_confirm_location_hms)
            initMapHms()
        } else {
            setContentView(R.layout.activity_confirm_location_gms)
            initMapGms()
        }
    }

    private fun initMapHms(){
        val huaweiMap: HuaweiSupportMapFragment = supportFragmentManager.findFragmentById(R.id.huaweimap) as HuaweiSupportMapFragment
        huaweiMap.getMapAsync(getHInstanceOnMapReadyCallback())
    }

    private fun initMapGms(){
        val googleMap: GoogleSupportMapFragment = supportFragmentManager.findFragmentById(R.id.map) as GoogleSupportMapFragment
        googleMap.getMapAsync(getGInstanceOnMapReadyCallback())
    }
    /**
     * The caller's action travels as intent.action, which configByAction and onCreate read.
     * Because lat and lon are non-null doubles, showAddress always finds those extras. A null city
     * is stored as a null string extra, and showAddress then hides the city text.
     */
    fun onStartActivity(activity: Activity, address: String, lat: Double, lon: Double, city: String?, action: String?) {
        val intent = Intent(activity, ConfirmLocationActivity::class.java)
        intent.putExtra(EXTRA_ADDRES, address)
        intent.putExtra(EXTRA_LAT, lat)
        intent.putExtra(EXTRA_LON, lon)
        intent.putExtra(EXTRA_CITY, city)
        intent.action = action
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Centres the map at zoom 16, facing north with no tilt, after the marker is redrawn.
     */
    private fun viewMap(latLng: LatLng){
        val position = CameraPosition.Builder()
            .target(latLng)
            .zoom(16.0f)
            .bearing(0.0f)
            .tilt(0.0f)
            .build()
        showMarkerLocationUser(latLng)
        mMap?.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * clear() removes every earlier marker, so at most one marker is shown at a time.
     */
    private fun showMarkerLocationUser(latLng: LatLng) {
        if (mMap != null) {
            mMap!!.clear()
            mMap!!.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker()))
                    .anchor(0.5f, 0.9f)
            )
        }
    }
    /**
     * The size depends on the screen diagonal: below 4 inches the marker is 20x20 px, otherwise
     * 100 px wide by 150 px high.
     */
    private fun smallMarker(): Bitmap {
        val height: Int
        val width: Int
        val screenInch = screenInch()
        if (screenInch < 4) {
            height = 20
            width = 20
        } else {
            height = 150
            width = 100
        }
        // icon_marker_other is the default for a null actionStr and for any value not matched
        // below.
        var imageBitmap = resources.getDrawable(R.drawable.icon_marker_other) as BitmapDrawable
        if (actionStr != null){
            if (actionStr.equals("address_home")){
                imageBitmap = resources.getDrawable(R.drawable.icon_marker_home) as BitmapDrawable
            }else if (actionStr.equals("address_work")){
                imageBitmap = resources.getDrawable(R.drawable.icon_marker_office) as BitmapDrawable
            }else if (actionStr.equals(ADDRESS_NAME_OTHER)){
                imageBitmap = resources.getDrawable(R.drawable.icon_marker_other) as BitmapDrawable
            }else if (actionStr.equals(ADDRESS_NAME_GYM)){
                imageBitmap = resources.getDrawable(R.drawable.icon_marker_gym) as BitmapDrawable
            }else if (actionStr.equals(ADDRESS_NAME_GBFREND)){
                imageBitmap = resources.getDrawable(R.drawable.icon_marker_gbfriend) as BitmapDrawable
            }
        }

        // Passing false as the filter scales the bitmap without smoothing.
        return Bitmap.createScaledBitmap(imageBitmap.bitmap, width, height, false)
    }
    /**
     * Estimates dpi as 160 times density. Example: a 1080x1920 screen at density 3.0 gives 480
     * dpi, 2.25 by 4 inches and a diagonal of about 4.59, so smallMarker picks the 100x150 size.
     */
    private fun screenInch(): Double {
        val dm = resources.displayMetrics
        val dens = 160 * dm.density.toDouble()
        val widthPixels = dm.widthPixels.toDouble()
        val heightPixels = dm.heightPixels.toDouble()
        val wi = Math.pow(widthPixels / dens, 2.0) // get width in inches
        val hi = Math.pow(heightPixels / dens, 2.0) // get height in inches
        return Math.sqrt(wi + hi) // get diagonal in inches
    }
    /**
     * Turns off the my-location button and layer, applies the style, then draws from the extras;
     * mMap!! assumes the map delivered here is non-null.
     */
    override fun onMapReady(map: ExtensionMap?) {
        mMap = map
        val mUiSettings = mMap!!.uiSettings
        mUiSettings.isMyLocationButtonEnabled = false
        mMap!!.isMyLocationEnabled = false
        styleGoogleDay()
        showAddress()
    }


    private fun styleGoogleDay(){
        if (mMap != null && !mMap!!.isSameAs(null)){
            val success = mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json_new))
            // If setMapStyle reports a parse failure, the failure is only logged and the map keeps
            // its default look.
            if (!success!!) {
                LogTaxisLibres.e(TAG, "Style parsing failed.")
            }
        }
    }

    private fun showAddress(){
        // All three extras are required and city is optional; without them the fields stay null
        // and no marker is drawn.
        if (intent.hasExtra(EXTRA_ADDRES) && intent.hasExtra(EXTRA_LAT) && intent.hasExtra(EXTRA_LON)){
            latitude = intent.getDoubleExtra(EXTRA_LAT, 0.0)
            longitude = intent.getDoubleExtra(EXTRA_LON, 0.0)
            address = intent.getStringExtra(EXTRA_ADDRES)
            city = intent.getStringExtra(EXTRA_CITY)
            if (city != null){
                // Example: "BOGOTA D.C." becomes "bogota d.c.", matches "bogot", becomes "bogotá"
                // and is then shown as "Bogotá". "MEDELLÍN" becomes "Medellín", since capitalize
                // only uppercases the first character.
                city = city!!.lowercase(Locale.getDefault())
                // Normalize any spelling of Bogotá to the accented name
                if (city!!.contains("bogot")){
                    city = "bogotá"
                }
                city = city!!.capitalize()
                findViewById<TextView>(R.id.txt_address_city).text = city
            }else{
                findViewById<TextView>(R.id.txt_address_city).visibility = View.GONE
            }

            // Draws the marker and moves the camera before the address text is filled in.
            viewMap(LatLng(latitude!!, longitude!!))
            address?.let { sAddress ->
                address = sAddress.lowercase(Locale.getDefault()).capitalize()
            }
            findViewById<TextView>(R.id.txt_address).text = address
        }
    }

    private fun configViewModel() {
        viewModel = ViewModelProvider(this).get(AdminFavoriteViewModel::class.java)
        viewModel!!.getAllAddress().observe(this, { value: List<Address> ->
            listAddress.addAll(value)
            LogTaxisLibres.i(TAG, "Address actualizada")
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply from FavoriteNameActivity is used; a cancelled pick leaves
        // nameAddress unchanged.
        if (requestCode == FavoriteNameActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data?.hasExtra(FavoriteNameActivity.EXTRA_FAVORITE_NAME)!!) {
                nameAddress = data!!.getStringExtra(FavoriteNameActivity.EXTRA_FAVORITE_NAME)
            }
        }
    }

    /**
     * The EXTRA_ keys link onStartActivity to showAddress, and the ADDRESS_NAME_ values are icon
     * keys for actionStr, not saved names.
     */
    companion object {
        private const val EXTRA_ADDRES = "address"
        private const val EXTRA_LAT = "latitude"
        private const val EXTRA_LON = "longitude"
        private const val EXTRA_CITY = "city"
        private const val ADDRESS_NAME_GYM = "address_gym"
        private const val ADDRESS_NAME_GBFREND = "address_gbfrend"
        private const val ADDRESS_NAME_OTHER = "address_other"
        /**
         * The request code onStartActivity launches with, so the calling activity can recognise
         * this screen's result.
         */
        val REQUEST_CODE = 1103
    }
}
