/*
 * A map screen where the user picks a place by moving the camera under a fixed center pin. It
 * loads a Huawei or Google map, depending on the platform. Each time the camera stops, the
 * activity asks MainViewModel for the address at the camera target. The observed LiveData then
 * fills the address field and the text label, and the confirm button returns that address to the
 * caller. The intent action only changes labels, icons and whether the address box is tappable.
 * The isLocationEnterByAddress flag stops a lookup from replacing an address typed in
 * EnterAddressDestination; only a user gesture or the location button clears it.
 */
package com.dranonor.taxislibres.main.selectLocation

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.LocationGoogleClientPresenter
import com.dranonor.taxislibres.main.LocationView
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainViewModel
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xms.g.maps.CameraUpdateFactory
import org.xms.g.maps.ExtensionMap
import org.xms.g.maps.OnMapReadyCallback
import org.xms.g.maps.model.CameraPosition
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.MapStyleOptions
import org.xms.g.utils.GlobalEnvSetting

class SelectLocationOnMapActivity : BaseActivity(), OnMapReadyCallback, LocationView,
    ExtensionMap.OnCameraIdleListener,
    ExtensionMap.OnCameraMoveStartedListener{
    private val TAG: String = SelectLocationOnMapActivity::class.java.simpleName
    private var locationGoogleClientPresenter : LocationGoogleClientPresenter? = null
    private var mMap: ExtensionMap? = null
    /**
     * This is the address the confirm button sends back. It stays null until the observer or
     * showLocationInformation sets it, and while it is null a tap on confirm does nothing.
     */
    private var address: Address? = null
    /**
     * This is set to true by showLocationInformation, and while it is true onCameraIdle skips the
     * lookup. A drag gesture or the location button sets it back to false.
     */
    private var isLocationEnterByAddress = false
    /**
     * This is true only under the ENTER_FINAL_POINT action, and then a tap on the address box
     * opens nothing.
     */
    private var isEnterPointFinal = false
    var mainViewModel: MainViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findViewById, because the layout is chosen here. It also starts
        // the asynchronous map load that ends in onMapReady.
        setContentViewLayout()
        configViewModel()

        locationGoogleClientPresenter = LocationGoogleClientPresenter(applicationContext, this)

        configOnClick()
        actionOnClick()
        makeStatusBarTransparent(this@SelectLocationOnMapActivity)

        // These set start-point icons as the default; only the ENTER_FINAL_POINT branch below
        // swaps them for final-point icons.
        iconLocationStartPoint()
        configIconLeftStartPoint()

        //init data for intent parameters
        intent?.let { intent ->
            if (intent.action != null) {
                // An action that matches no branch, such as one with no case here, keeps the
                // default start-point labels and icons.
                when (intent.action) {
                    ENTER_FINAL_POINT -> {
                        isEnterPointFinal = true
                        findViewById<TextView>(R.id.txt_near_me).visibility = View.GONE
                        findViewById<Button>(R.id.btnConfirmaOrigen).text = "¡Para allá voy!"
                        iconLocationFinalPoint()
                        configIconLeftFinalPoint()
                    }
                    "address_home" -> {
                        findViewById<ImageView>(R.id.img_start_point).setImageResource(R.drawable.icon_marker_home)
                        findViewById<Button>(R.id.btnConfirmaOrigen).text = "¡Aqui es mi casa!"
                    }
                    "address_work" -> {
                        findViewById<ImageView>(R.id.img_start_point).setImageResource(R.drawable.icon_marker_office)
                        findViewById<Button>(R.id.btnConfirmaOrigen).text = "¡Aqui es mi oficina!"
                    }
                    "address_diff" -> {
                        findViewById<Button>(R.id.btnConfirmaOrigen).text = "¡Aqui!"
                        findViewById<ImageView>(R.id.img_start_point).setImageResource(R.drawable.icon_marker_other)
                    }
                }
            }
        }

        eventFirebaseAnalytics("menu_edit_location_in_map")
    }

    private fun configIconLeftStartPoint() {
        findViewById<ImageView>(R.id.img_icon_left_address).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_icon_left_address_final).visibility = View.GONE
    }

    private fun configIconLeftFinalPoint() {
        findViewById<ImageView>(R.id.img_icon_left_address).visibility = View.GONE
        findViewById<ImageView>(R.id.img_icon_left_address_final).visibility = View.VISIBLE
    }

    private fun iconLocationStartPoint() {
        findViewById<ImageView>(R.id.img_start_point).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_final_point).visibility = View.GONE
    }

    private fun iconLocationFinalPoint() {
        findViewById<ImageView>(R.id.img_start_point).visibility = View.GONE
        findViewById<ImageView>(R.id.img_final_point).visibility = View.VISIBLE
    }

    private fun setContentViewLayout() {
        // Each layout holds its own map fragment id (huaweimap or map), so the matching init
        // method has to follow its setContentView.
        if(GlobalEnvSetting.isHms()){
            setContentView(R.layout.activity_select_location_on_map_hms)
            initMapHms()
        }else {
            setContentView(R.layout.activity_select_location_on_map_gms)
            initMapGms()
        }
    }

    private fun actionOnClick(){
        findViewById<Button>(R.id.btnConfirmaOrigen).setOnClickListener {
            // When the address came from showLocationInformation, locality was never set, so the
            // "city" extra is null. Only a geocoded Address can carry a locality.
            if (this.address != null) {
                Intent().apply {
                    this.putExtra("addressOrigen", this@SelectLocationOnMapActivity.address!!.getAddressLine(0))
                    this.putExtra("latitud", this@SelectLocationOnMapActivity.address!!.latitude)
                    this.putExtra("longitud", this@SelectLocationOnMapActivity.address!!.longitude)
                    this.putExtra("city", this@SelectLocationOnMapActivity.address!!.locality)
                    setResult(Activity.RESULT_OK, this)
                }.also {
                    finish()
                }
            }
        }

        // The box opens EnterAddressDestination and prefills it with the current label when that
        // label is not empty. The result comes back in onActivityResult under
        // REQUEST_LOCATION_ADDRESS.
        findViewById<LinearLayout>(R.id.container_address).setOnClickListener {

            if(!isEnterPointFinal){
                //logica para ir a poner punto de origen
                val txtAddress = findViewById<TextView>(R.id.txtAddress)
                if(txtAddress != null){
                    if(txtAddress.text.isNotEmpty()){
                        EnterAddressDestination.onStartActivityForResultWithAddress(
                            this@SelectLocationOnMapActivity,
                            REQUEST_LOCATION_ADDRESS,
                            txtAddress.text.toString(),
                            "address_marker_origin")
                    }else{
                        EnterAddressDestination.onStartActivityForResult(
                            this@SelectLocationOnMapActivity,
                            REQUEST_LOCATION_ADDRESS,
                            "address_marker_origin")
                    }
                }else {
                    EnterAddressDestination.onStartActivityForResult(
                        this@SelectLocationOnMapActivity,
                        REQUEST_LOCATION_ADDRESS,
                        "address_marker_origin")
                }

            }
        }
    }



    private fun initMap() {
        if(GlobalEnvSetting.isHms()){
            initMapHms()
        }else{
            initMapGms()
        }
    }

    private fun initMapGms() {
        // The cast assumes the Google layout was inflated. A missing fragment makes the cast throw
        // instead of returning null.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(getGInstanceOnMapReadyCallback())
    }

    private fun initMapHms() {
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.huaweimap) as com.huawei.hms.maps.SupportMapFragment
        mapFragment.getMapAsync(getHInstanceOnMapReadyCallback())
    }

    private fun configOnClick() {
        // Clearing the flag first lets the camera stop after the move to the device location
        // trigger a new address lookup.
        findViewById<FloatingActionButton>(R.id.fabLocation)!!.setOnClickListener {
            this.isLocationEnterByAddress = false
            locationGoogleClientPresenter!!.checkLocation(this)
        }
    }

    /**
     * The map starts with no compass, zoom or my-location controls; the center pin and the
     * location button stand in for them.
     */
    override fun onMapReady(googleMap: ExtensionMap) {
        mMap = googleMap
        if(this.mMap != null){
            mMap!!.uiSettings.isCompassEnabled = false
            mMap!!.uiSettings.isMyLocationButtonEnabled = false
            mMap!!.uiSettings.isZoomControlsEnabled = false
            mMap!!.isMyLocationEnabled = false

            mMap!!.setOnCameraIdleListener(this);
            mMap!!.setOnCameraMoveStartedListener(this);

            paddingBottomMap()
            styleGoogleDay()

            // All three extras must be present. startActivityForResultFinalPoint leaves them out
            // when its address is null, so that case falls back to the device location.
            if (intent.hasExtra("latitude") && intent.hasExtra("longitude") &&
                intent.hasExtra("address")) {
                val latitude = intent.getDoubleExtra("latitude", 0.0)
                val longitude = intent.getDoubleExtra("longitude",0.0)
                val address = intent.getStringExtra("address")!!
                this.showLocationInformation(address, latitude, longitude)
            }else{
                locationGoogleClientPresenter!!.checkLocation(this)
            }
        }
    }

    /**
     * The top and bottom padding are equal, each a fifth of the screen height. For example, a
     * height of 2000 px gives 400 px at the top and 400 px at the bottom, so the camera target
     * stays at the vertical middle where the pin sits.
     */
    private fun paddingBottomMap() {
        val resources: Resources = this.getResources()
        val displayMetrics = resources.getDisplayMetrics()
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        this.mMap?.let {
            val heightButton = (height/5)
            it.setPadding(0, heightButton,0,heightButton)
        }
    }

    override fun onEnablePermissionHmsCore(){

    }

    /**
     * A null location throws at location!!. The camera goes to zoom 17, facing north and flat.
     * Huawei moves it at once, while Google animates it, and both end in onCameraIdle.
     */
    override fun onLocation(location: Location?) {
        LogTaxisLibres.i(TAG, "onLocation camera")
        val cameraPosition =
        CameraPosition.Builder().target(
            LatLng(location!!.latitude, location.longitude))
            .zoom(17f).bearing(0f).tilt(0f).build()

        if (GlobalEnvSetting.isHms()) {
            this.mMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        } else if (!GlobalEnvSetting.isHms()) {
            this.mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Null emissions are ignored, so a failed lookup leaves the previous address and label
     * unchanged. The observer is tied to this activity's lifecycle.
     */
    fun configViewModel(){
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        mainViewModel!!.address?.observe(this, Observer {
            if(it != null){
                this.address = it
                findViewById<TextView>(R.id.txtAddress).text = it.getAddressLine(0)
            }
        })
    }

    /**
     * Returning while the flag is set keeps a typed address from being overwritten by a geocoded
     * one for the same point.
     */
    override fun onCameraIdle() {
        LogTaxisLibres.i(TAG, "onCameraIdle")
        if(this.isLocationEnterByAddress) return

        val cameraPosition = this.mMap!!.cameraPosition
        // The dots stay as a placeholder until the observer in configViewModel writes the
        // looked-up address line.
        findViewById<TextView>(R.id.txtAddress)!!.setText("..................")
        CoroutineScope(Dispatchers.Main).launch {
            // The call's return value is not used. The address reaches the screen only through the
            // mainViewModel.address observer.
            mainViewModel!!.getAddressByLocation(cameraPosition.target.latitude, cameraPosition.target.longitude)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are passed to super and ignored here. The returned extras use the
        // keys "latitud" and "longitud", while the incoming intent uses "latitude" and
        // "longitude". A missing coordinate becomes 0.0.
        if (requestCode == REQUEST_LOCATION_ADDRESS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("address")) {
                    val address = data.getStringExtra("address")
                    val latitude = data.getDoubleExtra("latitud", 0.0)
                    val longitude = data.getDoubleExtra("longitud", 0.0)

                    this.showLocationInformation(address!!, latitude, longitude)
                } else {
                    LogTaxisLibres.e(TAG, "extra address in data intent null")
                }
            }
        }
    }

    private fun showLocationInformation(address: String, lat: Double, lng: Double){
        this.isLocationEnterByAddress = true
        this.address = Address(null)
        this@SelectLocationOnMapActivity.address!!.setAddressLine(0, address)
        this@SelectLocationOnMapActivity.address!!.setLatitude(lat)
        this@SelectLocationOnMapActivity.address!!.setLongitude(lng)
        Location("origen").apply {
            latitude = lat
            longitude = lng
        }.also { location ->
            findViewById<TextView>(R.id.txtAddress)!!.text = address
            // Moving the camera here starts it with a non-gesture reason, so onCameraMoveStarted
            // leaves the flag set.
            this.onLocation(location)
        }
    }

    /**
     * Callers can tell results apart by request code. startActivity and onStartActivity both use
     * REQUEST_CODE, and only the final-point launcher uses REQUEST_CODE_DESTINATION.
     */
    companion object {
        const val REQUEST_CODE = 1001
        const val REQUEST_CODE_DESTINATION = 1002
        private val REQUEST_LOCATION_ADDRESS = 1003
        var ENTER_FINAL_POINT = "final_point"

        /**
         * The extras make onMapReady show this address at once instead of asking for the device
         * location.
         */
        fun startActivity(context: Activity, latitude: Double, longitude: Double, address: String) {
            Intent(context, SelectLocationOnMapActivity::class.java).apply {
                this.putExtra("latitude", latitude)
                this.putExtra("longitude", longitude)
                this.putExtra("address", address)
            }.also { intent ->
                context.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        /**
         * When address is null, no coordinates are sent either, so the map opens at the device
         * location in final-point mode.
         */
        fun startActivityForResultFinalPoint(context: Activity, latitude: Double, longitude: Double, address: String?){
            Intent(context, SelectLocationOnMapActivity::class.java).apply {
                this.setAction(ENTER_FINAL_POINT)
                if(address != null){
                    this.putExtra("latitude", latitude)
                    this.putExtra("longitude", longitude)
                    this.putExtra("address", address)
                }
            }.also { intent ->
                context.startActivityForResult(intent, REQUEST_CODE_DESTINATION)
            }
        }

        /**
         * The action picks the home, work or other labels in onCreate. No coordinates are passed,
         * so the map starts at the device location.
         */
        fun onStartActivity(context: Activity, action: String){
            Intent(context, SelectLocationOnMapActivity::class.java).apply {
                this.setAction(action)
            }.also { intent ->
                context.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    /**
     * Only a user gesture clears the flag. API and developer animations leave it as it is, so
     * camera moves made by code after a typed address do not start a lookup.
     */
    override fun onCameraMoveStarted(reason: Int) {
        LogTaxisLibres.i(TAG, "onCameraMove")
        if (reason == ExtensionMap.OnCameraMoveStartedListener.getREASON_GESTURE()) {
            this.isLocationEnterByAddress = false
        } else if (reason == ExtensionMap.OnCameraMoveStartedListener.getREASON_API_ANIMATION()) {

        } else if (reason == ExtensionMap.OnCameraMoveStartedListener.getREASON_DEVELOPER_ANIMATION()) {

        }
    }

    private fun styleGoogleDay(){
        // setMapStyle returns false when the raw JSON style cannot be parsed, and only that
        // failure is logged.
        if(this.mMap != null && !this.mMap!!.isSameAs(null)){
            val success = this.mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                this, R.raw.style_json_new))
            if (!success!!) {
                LogTaxisLibres.e(TAG, "Style parsing failed.")
            }
        }
    }
}
