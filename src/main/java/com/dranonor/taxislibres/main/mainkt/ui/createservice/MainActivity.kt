/*
 * Runs the map screen for requesting a ride. A location fix from the location presenter is turned
 * into an origin address by the view model, and that address is shown in a cloud label. Origin and
 * destination picks from other screens come back through onActivityResult, which stores them,
 * requests a fare and draws both points with text-bitmap markers. Two flags, pointStartEndInMap
 * and pointStartEditedByAutoComple, decide whether a new fix or camera move may still overwrite
 * the origin. Once serviceBd holds a service, driver positions lead to route requests whose
 * results set the taxi marker title, and nearby-car markers are removed.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.ModelAddressGps
import com.dranonor.taxislibres.customviews.ViewBottomSheetRequestService
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.extesion.getSubStringAddress
import com.dranonor.taxislibres.extesion.inflateService
import com.dranonor.taxislibres.main.LocationGoogleClientPresenter
import com.dranonor.taxislibres.main.LocationView
import com.dranonor.taxislibres.main.mainkt.StateService
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.main.mainkt.ui.utilsmap.MapHelper
import com.dranonor.taxislibres.main.mainkt.ui.utilsmap.MapPresenter
import com.dranonor.taxislibres.main.selectLocation.SelectLocationOnMapActivity
import com.dranonor.taxislibres.model.modelkt.ResponseNearbyDrivers
import com.dranonor.taxislibres.promocode.CodePromoActivity
import com.dranonor.taxislibres.service.NearDriverService
import com.dranonor.taxislibres.tools.ConectionDetector
import com.dranonor.taxislibres.tools.ExtraTools
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.CallFromApp
import com.dranonor.taxislibres.utils.icongenerator.IconGeneratorTl
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.xms.g.utils.GlobalEnvSetting

/**
 * Receives location callbacks and map gesture callbacks through the overrides below, and drives
 * the map only through mapHelper.
 */
open class MainActivity : MainDrawerActivity(), LocationView, MapPresenter {
    /**
     * Built in initMap during onCreate; every map call goes through safe calls, so while this is
     * null those calls do nothing.
     */
    private var mapHelper: MapHelper? = null
    /**
     * When non-null, marker labels use the service layout and the map is not cleared before points
     * are drawn, and its estado selects the taxi title text. When its id is also non-null,
     * nearby-car markers are removed, the start-address container is hidden and taps on title
     * markers are ignored.
     */
    var serviceBd: ServiceBd? = null

    var mainViewModel: MainViewModel? = null

    var btnLocation: FloatingActionButton? = null

    var btnOpenMenuBond: FloatingActionButton? = null

    private lateinit var imageLocation: ImageView

    private lateinit var viewContainerStartAddress: View

    /**
     * While true, tapping the origin or destination title marker opens no editor.
     */
    var isMarkersReservationOnMap = false

    var pointStartEndInMap = false // flag que establece si el punto final esta puesto en el mapa
    var pointStartEditedByAutoComple = false // flag onActivityResult from Address
    /**
     * Created in onCreate and later dereferenced with !!, so methods such as
     * moveCameraUserLocation throw if called before onCreate.
     */
    private var locationGoogleClientPresenter: LocationGoogleClientPresenter? = null

    /**
     * Last list emitted by the nearby-driver observer, drawn as car markers while no point is
     * fixed on the map.
     */
    private var responseCarNear : ArrayList<ResponseNearbyDrivers>? = null

    /**
     * Only the address observer in configViewModel creates this object, and it does so only when
     * it is null; setAddressStart just overwrites an existing instance, so an origin edit made
     * before the first reverse-geocode result changes nothing here.
     */
    var addressOrigen: Address? = null
    /**
     * Created lazily by setAddressFinal and cleared by withoutAddressFinal.
     */
    private var addressDestino: Address? = null
    /**
     * Shortened marker labels from getSubStringAddress; the destination label is prefilled into
     * the destination editor.
     */
    var addressOriginStr: String? = null
    var addressDestinationStr: String? = null

    /**
     * Pickup minutes from the latest driver update, used only when a route response has no routes.
     */
    private var pickUpTime : Int? = null
    private var distanceCabUser = 0
    private var timeCabUser = 0

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; both address codes
     * share one handler, but results under the label code draw the route after a delay.
     */
    private val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1
    val REQUEST_LOCATION_ADDRESS = 1002
    val REQUEST_LOCATION_ADDRESS_FROM_LABEL = 1003

    /**
     * Views are looked up before configOnClick attaches listeners to them, and the map helper
     * exists before the first location check. The view model is configured last;
     * getAddressByLocation reaches it only inside a coroutine launched on the main dispatcher.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btnLocation = findViewById(R.id.btnLocation)
        btnOpenMenuBond = findViewById(R.id.btn_open_bond)
        imageLocation = findViewById(R.id.img_location)
        viewContainerStartAddress = findViewById(R.id.container_address)

        configOnClick()
        initMap()

        locationGoogleClientPresenter = LocationGoogleClientPresenter(applicationContext, this)
        locationGoogleClientPresenter!!.checkLocation(this)

        configViewModel()
    }

    /**
     * The location button re-runs the location check, and the origin cloud opens the address
     * editor prefilled with the current label, whose result returns under
     * REQUEST_LOCATION_ADDRESS.
     */
    private fun configOnClick() {
        btnLocation!!.setOnClickListener {
            locationGoogleClientPresenter!!.checkLocation(this)
        }
        findViewById<LinearLayout>(R.id.cloud_address_origen).setOnClickListener {
            eventFirebaseAnalytics("touch_marker0_edit_origin")
            val textView = findViewById<TextView>(R.id.txt_address_origen)
            val address = textView.text.toString()
            EnterAddressDestination.onStartActivityForResultWithAddress(
                    this,
                    REQUEST_LOCATION_ADDRESS,
                    address,
                    "address_cloud_origin"
            )
        }
        btnOpenMenuBond?.setOnClickListener {
            eventFirebaseAnalytics("open_bonds_from_fab")
            CodePromoActivity.onStartActivity(
                    this,
                    CodePromoActivity.REQUEST_CODE_WITHOUT_DESTINATION
            )
        }
    }

    /**
     * Both GONE and INVISIBLE end as GONE, so passing View.INVISIBLE still removes the button from
     * layout; any other value shows it.
     */
    fun setVisibilityFab(fab: FloatingActionButton, visibility: Int) {
        val locationParams = fab
                .layoutParams as CoordinatorLayout.LayoutParams
        // The FAB is detached from its anchor before its visibility is set.
        locationParams.anchorId = View.NO_ID
        fab.layoutParams = locationParams
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            fab.visibility = View.GONE
        } else {
            fab.visibility = View.VISIBLE
        }
    }

    private fun initMap() {
        mapHelper = MapHelper(
                this, this
        )
    }

    private val TAG = MainActivity::class.java.simpleName

    /**
     * Does nothing when there is no internet connection or the location is null. Existing markers
     * and polylines are cleared only once the map instance exists.
     */
    override fun onLocation(location: Location?) {
        LogTaxisLibres.i(TAG, "onLocation $location")
        if (!ConectionDetector(this).isConnectedInternet) {
            showAlertMessage("Por favor verifica tu conexión a internet", this)
            return
        }

        if (location != null) {
            if (mapHelper != null && mapHelper!!.mapInstance != null) {
                mapHelper?.mapInstance?.setMyLocationEnabled(true)
                removeMarkersAndPolyLines()
            }
            // Kept so the address observer can tell the geocoded address of this fix apart from
            // addresses of other coordinates.
            firstLatitud = location.latitude
            firstLongitud = location.longitude
            // The lookup checks both flags first, so a fix that arrives while a point is fixed or
            // the origin was typed is not geocoded, although the camera still moves.
            getAddressByLocation(location.latitude, location.longitude)
            mapHelper?.viewMap(location.latitude, location.longitude)
            // Both flags are cleared after the lookup has been requested, so later calls to
            // getAddressByLocation can update the origin again.
            pointStartEndInMap = false
            pointStartEditedByAutoComple = false
            // Starts or skips the nearby-driver polling for this position.
            actionServiceCarsNearMy(lat =  location.latitude, lon = location.longitude)
        }
    }

    /**
     * Opens the settings prompt for the package named here rather than for this app.
     */
    override fun onEnablePermissionHmsCore() {
        alertSettings(this, "Por favor revisa" +
                " que el permiso de ubicación este habilitado en la aplicación HMS Core", "com.huawei.hwid")
    }

    private var lastLatitude = 0.0
    private var lastLongitude = 0.0
    /**
     * Last fix from onLocation; compared by exact equality with geocoded coordinates in the
     * address observer.
     */
    private var firstLatitud: Double? = null
    private var firstLongitud: Double? = null

    protected fun removeMarkersAndPolyLines() {
        mapHelper?.removeMarkers()
        mapHelper?.removePolylines()
    }

    /**
     * Clears the same two flags as onLocation, so the origin follows the map again.
     */
    protected fun resetFlagCloudAddress() {
        pointStartEndInMap = false
        pointStartEditedByAutoComple = false
    }

    /**
     * The location fix is requested when either the first or the second result is granted. For
     * example, a denied first entry with a granted second entry still leads to getLocation. An
     * empty result array falls to the final else and shows the settings alert. For the call-phone
     * request, an alert is shown only on denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // User has allowed this permission
                locationGoogleClientPresenter?.getLocation()
            } else if (grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // User has allowed this permission
                locationGoogleClientPresenter?.getLocation()
            } else if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                alertSettings(this,
                        "Es necesario contar con el permiso de ubicación para encontrar el taxi más cercano",
                        packageName
                )
            } else {
                alertSettings(this,
                        "Es necesario contar con el permiso de ubicación para encontrar el taxi más cercano",
                        packageName
                )
            }
        } else if (requestCode == CallFromApp.MY_PERMISSIONS_REQUEST_CALL_PHONE && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // we have denied the permission
            ExtraTools.alertSettings(this, getString(R.string.message_permission_call))
        }
    }

    /**
     * Returns null until the presenter exists, and otherwise the presenter's last known fix, which
     * may itself be null.
     */
    protected fun locationUser(): Location? {
        return if (locationGoogleClientPresenter != null) {
            locationGoogleClientPresenter!!.userLocation
        } else null
    }

    /**
     * The flag is set before the early return, so even when title markers already sit at these
     * coordinates, the origin is locked against reverse geocoding. Without a service the map is
     * cleared and the stored route is redrawn, if one is still cached. setAddressStart and
     * setAddressFinal drop that cache.
     */
    fun showRutStartAndFinal(latOrigen: Double, lonOrigen: Double, latDestino: Double, lonDestino: Double, addressOrigen: String?, addressDestination: String?) {
        pointStartEndInMap = true
        if (mapHelper != null && mapHelper!!.isTitleMarkerOriginAndDestinationOnMap(latOrigen, lonOrigen, latDestino, lonDestino)) {
            hideContainerStartAddress()
            return
        }

        if (serviceBd == null) {
            clearMap()
            mapHelper?.routeOriginDestination?.let { mapHelper?.showRouteOriginDestination(it) }
        }
        mapHelper?.animationCamera(latOrigen, lonOrigen, latDestino, lonDestino, null, null)
        mapHelper?.addPointMarkerStart(latOrigen, lonOrigen)
        mapHelper?.addPointMarkerFinal(latDestino, lonDestino)
        textMarkerTitle(latOrigen, lonOrigen, latDestino, lonDestino, addressOrigen, addressDestination)
        hideContainerStartAddress()
    }

    /**
     * Same flow as showRutStartAndFinal for the origin alone; no title marker is added when the
     * address is null.
     */
    fun showStartPoint(latOrigen: Double, lonOrigen: Double, addressOrigen: String?) {
        pointStartEndInMap = true
        if (mapHelper != null && mapHelper!!.isTitleMarkerOriginOnMap(latOrigen, lonOrigen)) {
            hideContainerStartAddress()
            return
        }
        if (serviceBd == null) {
            clearMap()
        }
        mapHelper?.animationCamera(latOrigen, lonOrigen, null, null, null, null)
        mapHelper?.addPointMarkerStart(latOrigen, lonOrigen)
        if (addressOrigen != null) {
            addressOriginStr = getSubStringAddress(addressOrigen)
            mapHelper?.addMarkerTitleOriginWithAnimation(latOrigen, lonOrigen, textAddressToIcon(addressOriginStr!!))
        }
        hideContainerStartAddress()
    }

    /**
     * Pads the top and bottom of the map by a sixth of the screen height each, for example 320 px
     * on a 1920 px tall screen.
     */
    protected fun withoutPaddingMap() {
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val padding = height / 6
        mapHelper?.mapInstance?.setPadding(0, padding, 0, padding)
    }

    /**
     * marginDimension must not be null. The rounded value becomes the bottom padding of the map
     * and of both location images, for example 88.6 gives 89 px.
     */
    fun setMapPaddingBottom(marginDimension: Float?) {
        mapHelper?.mapInstance?.setPadding(0, 0, 0, (marginDimension!! * 1.0f).roundToInt())
        val locationImageMotion = findViewById<ImageView>(R.id.location_image_motion)
        locationImageMotion.setPadding(0, 0, 0, (marginDimension!! * 1.0f).roundToInt())
        imageLocation.setPadding(0, 0, 0, (marginDimension * 1.0f).roundToInt())
    }

    /**
     * Does nothing until the presenter has a fix.
     */
    fun moveCameraUserLocation() {
        if (locationGoogleClientPresenter!!.userLocation == null)
            return
        if (mapHelper != null) {
            mapHelper!!.moveCamera(locationGoogleClientPresenter!!.userLocation!!.latitude,
                    locationGoogleClientPresenter!!.userLocation!!.longitude)
        }
    }

    /**
     * Moves only when the origin exists and has both coordinates set.
     */
    protected fun moveCameraToLocationPointStart() {
        if (addressStart != null && addressStart!!.hasLatitude() && addressStart!!.hasLongitude()) {
            if (mapHelper != null) {
                mapHelper!!.moveCamera(addressStart!!.latitude, addressStart!!.longitude)
            }
        }
    }

    /**
     * Requires a user fix to exist, but moves to the given coordinates, not to that fix.
     */
    protected fun moveCameraLocationWithoutDestination(lat: Double, lon: Double) {
        if (locationGoogleClientPresenter!!.userLocation == null) return
        if (mapHelper != null) mapHelper!!.moveCamera(lat, lon)
    }

    /**
     * Observes reverse-geocoded addresses and route responses from the view model. Each non-null
     * address becomes the origin, updates the global city code and the cloud label, and hides the
     * moving-pin image.
     */
    private fun configViewModel() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        mainViewModel?.address?.observe(this, Observer { address ->
            if (address != null) {
                // The first address object itself becomes addressOrigen; later addresses are
                // copied into it field by field.
                if (addressOrigen == null) addressOrigen = address
                setAddressStart(address.latitude, address.longitude, address.getAddressLine(0))
                Aplicacion.lastCodeCity = getCodeCityByLocation(address.latitude, address.longitude)
                findViewById<TextView>(R.id.txt_address_origen).text = address.getAddressLine(0)
                findViewById<ImageView>(R.id.location_image_motion).visibility = View.GONE
                findViewById<LinearLayout>(R.id.cloud_address_origen).visibility = View.VISIBLE
                LogTaxisLibres.i(TAG, "Address by location: $address")
                // Only an address whose coordinates exactly equal the last fix from onLocation is
                // stored as the global GPS address.
                if (firstLatitud == address.latitude && firstLongitud == address.longitude) {
                    val modelAddressGps = ModelAddressGps(address.getAddressLine(0), address.locality, address.latitude, address.longitude)
                    Aplicacion.addressLocationGps = modelAddressGps
                }
            }
        })

        // With routes, the first route is drawn and its duration in seconds becomes whole minutes,
        // for example 150 s gives 2. Its distance is truncated to meters. An empty route list
        // changes nothing. A missing response or route list falls back to the straight-line
        // distance to the last driver position and to pickUpTime capped at 5, so a pickUpTime of 8
        // shows "5 min aprox" for a confirmed service more than 50 m away.
        mainViewModel?.route()?.observe(this, Observer { response ->
            val routes = response?.routes
            if (routes != null) {
                if (routes.isNotEmpty()) {
                    val estadoRoute = serviceBd?.estado
                    if (estadoRoute != null) {
                        mapHelper?.showRouteTaxiToService(routes[0].geometry.coordinates, estadoRoute)
                    }
                    val duration = response.routes.first().duration
                    val minutes = (duration / 60).toInt()
                    val distance = response.routes.first().distance.toInt()
                    val estado = serviceBd?.estado
                    if (estado != null) {
                        val title = messageByDistance(minutes, distance, estado)
                        val iconTitle = textTimerToIcon(title)
                        mapHelper?.updateMarkerTitleTaxi(iconTitle)
                    }
                }
            } else {
                val estado = serviceBd?.estado
                if (pickUpTime != null && estado != null) {
                    // A non-null estado implies serviceBd is non-null, so the !! here holds.
                    val distance = getDistanceStraightLine(serviceBd!!.latitud, serviceBd!!.longitud, driverLat, driverLon)
                    val minutes = pickUpTime
                    if (minutes != null) {
                        val iconTitle = textTimerToIcon(messageByDistance(if (minutes >= 5) 5 else minutes, distance, estado))
                        mapHelper?.updateMarkerTitleTaxi(iconTitle)
                    }
                }
            }
        })
    }

    /**
     * Dropping the cached origin-destination route keeps showRutStartAndFinal from redrawing a
     * route for old points.
     */
    protected fun setAddressFinal(latitude: Double, longitude: Double, address: String?) {
        if (addressDestino == null)
            addressDestino = Address(Locale.getDefault())
        addressDestino!!.setAddressLine(0, address)
        addressDestino!!.latitude = latitude
        addressDestino!!.longitude = longitude
        mapHelper?.routeOriginDestination = null
    }

    protected val addressFinal: Address?
        get() = addressDestino

    /**
     * After this, a location picked on the map is rejected with a request to enter the origin
     * again.
     */
    protected fun withoutAddressFinal() {
        addressDestino = null
    }

    protected val addressStart: Address?
        get() = addressOrigen

    /**
     * Only updates an origin that already exists, but always drops the cached route.
     */
    fun setAddressStart(latitude: Double, longitude: Double, address: String?) {
        if (addressOrigen != null) {
            addressOrigen!!.setAddressLine(0, address)
            addressOrigen!!.latitude = latitude
            addressOrigen!!.longitude = longitude
        }
        mapHelper?.routeOriginDestination = null
    }

    /**
     * Without internet the result is dropped after an alert. Otherwise one of three cases applies:
     * a map-picked origin, a destination from the address editor, or a typed origin.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!ConectionDetector(this).isConnectedInternet) {
            showAlertMessage("Por favor verifica tu conexión a internet", this)
            return
        }
        // A map-picked origin is accepted only when a destination exists and the returned address
        // is non-null. With a session token, the bottom sheet is reset and getCostServiceKub is
        // used; otherwise getCostService is used. Both receive the city codes of the two points as
        // strings.
        if (requestCode == SelectLocationOnMapActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            val latitude = data!!.getDoubleExtra("latitud", 0.0)
            val longitude = data.getDoubleExtra("longitud", 0.0)
            val address = data.getStringExtra("addressOrigen")
            if (addressFinal == null || address == null) {
                showAlertMessage("Es necesario ingresar de nuevo el origen", this)
            } else {
                setAddressStart(latitude, longitude, address)
                pointStartEndInMap = true
                if (Aplicacion.tokenSesion != null) {
                    findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).resetView()
                    mainViewModel!!.getCostServiceKub(
                            latitude,
                            longitude,
                            addressFinal!!.latitude,
                            addressFinal!!.longitude,
                            getCodeCityByLocation(latitude, longitude).toString() + "",
                            getCodeCityByLocation(addressFinal!!.latitude, addressFinal!!.longitude).toString() + "")
                } else {
                    mainViewModel!!.getCostService(
                            latitude,
                            longitude,
                            addressFinal!!.latitude,
                            addressFinal!!.longitude,
                            getCodeCityByLocation(latitude, longitude).toString() + "",
                            getCodeCityByLocation(addressFinal!!.latitude, addressFinal!!.longitude).toString() + "")
                }
                if (mapHelper != null) {
                    showRutStartAndFinal(latitude, longitude, addressFinal!!.latitude, addressFinal!!.longitude, address, addressFinal!!.getAddressLine(0))
                }
            }
        } else if (requestCode == REQUEST_LOCATION_ADDRESS && resultCode == RESULT_OK || requestCode == REQUEST_LOCATION_ADDRESS_FROM_LABEL && resultCode == RESULT_OK) {
            if (addressStart != null && mapHelper?.mapInstance != null) {
                // An "address" extra with no intent action carries a new destination; the origin
                // stays at its stored coordinates.
                if (data!!.hasExtra("address") && data.action == null) {
                    val latitude = addressStart!!.latitude
                    val longitude = addressStart!!.longitude
                    val latitud = data.getDoubleExtra("latitud", 0.0)
                    val longitud = data.getDoubleExtra("longitud", 0.0)
                    val address = data.getStringExtra("address")
                    var origen: String? = null
                    if (addressOrigen != null && addressOrigen !!.getAddressLine(0) != null)
                        origen = addressStart!!.getAddressLine(0)
                    // A latitude of exactly 0.0, which is the default when the extra is absent,
                    // skips the update entirely.
                    if (latitud != 0.0) {
                        setAddressFinal(latitud, longitud, address)
                        pointStartEndInMap = true

                        if (Aplicacion.tokenSesion != null) {
                            findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).resetView()
                            mainViewModel!!.getCostServiceKub(
                                    latitude,
                                    longitude,
                                    addressFinal!!.latitude,
                                    addressFinal!!.longitude,
                                    getCodeCityByLocation(latitude, longitude).toString() + "",
                                    getCodeCityByLocation(addressFinal!!.latitude, addressFinal!!.longitude).toString() + "")
                        } else {
                            mainViewModel!!.getCostService(
                                    latitude,
                                    longitude,
                                    latitud,
                                    longitud,
                                    getCodeCityByLocation(latitude, longitude).toString() + "",
                                    getCodeCityByLocation(latitud, longitud).toString() + "")
                        }
                        if (requestCode == REQUEST_LOCATION_ADDRESS_FROM_LABEL) {
                            // Draws the route after a short pause
                            CoroutineScope(Dispatchers.Main).launch {
                                delay(700)
                                showRutStartAndFinal(latitude, longitude, latitud, longitud, origen, address)
                            }
                        } else {
                            showRutStartAndFinal(latitude, longitude, latitud, longitud, origen, address)
                        }
                    }
                } else if (data.action == "initial_dinamic_address") {
                    // Setting this flag stops later reverse geocoding and map gestures from
                    // replacing the typed origin until it is cleared.
                    pointStartEditedByAutoComple = true
                    val address = data.getStringExtra("address")
                    val latitud = data.getDoubleExtra("latitud", 0.0)
                    val longitud = data.getDoubleExtra("longitud", 0.0)
                    setAddressStart(latitud, longitud, address)
                    findViewById<TextView>(R.id.txt_address_origen).text = address
                    mapHelper?.viewMap(latitud, longitud)
                }
            } else {
                // Reached when no origin or no map instance exists.
                showAlertMessage("Estas seguro que tienes tu ubicación de solicitud en el mapa", this)
            }
        }
    }

    /**
     * Clears everything drawn on the map, including car and taxi markers.
     */
    fun clearMap() {
        mapHelper?.mapInstance?.clear()
    }

    fun locationUserRefresh() {
        locationGoogleClientPresenter!!.checkLocation(this)
    }

    /**
     * Draws nothing without a map instance; stores the shortened labels that the marker-tap
     * handlers reuse.
     */
    private fun textMarkerTitle(latOrigin: Double, lonOrigin: Double, latDestination: Double, lonDestination: Double, addressOrigin: String?, addressDestination: String?) {
        if (mapHelper?.mapInstance == null) return
        if (addressOrigin != null) {
            addressOriginStr = getSubStringAddress(addressOrigin)
            mapHelper?.addMarkerTitleOriginWithAnimation(latOrigin, lonOrigin, textAddressToIcon(addressOriginStr!!))
        }
        if (addressDestination != null) {
            addressDestinationStr = getSubStringAddress(addressDestination)
            mapHelper?.addMarkerTitleDestinationWithAnimation(latDestination, lonDestination, textAddressToIcon(addressDestinationStr!!))
        }
    }

    /**
     * The layout depends on whether a service exists; the filled view is rendered to a bitmap for
     * the marker.
     */
    private fun textAddressToIcon(addressOrigin: String): Bitmap {
        val view: View
        val textView: TextView
        if (serviceBd == null) {
            view = layoutInflater.inflateService(R.layout.marker_config_address_layout)
            textView = view.findViewById(R.id.txt_address)
        } else {
            view = layoutInflater.inflateService(R.layout.marker_address_layout)
            textView = view.findViewById(R.id.txt_address)
        }
        textView.text = addressOrigin
        return iconGenerator(view)
    }

    /**
     * Moves the camera to fit every given point and moves the taxi marker. A route from the driver
     * to the origin is requested only when the origin is known and the service is CONFIRMED or
     * IN_FRONT. The driver position is stored for the straight-line fallback. Once boarding is
     * confirmed or the service is accomplished, the taxi title is hidden.
     */
    protected fun showDriverAndAddressMarkers(latOrigin: Double?, lonOrigin: Double?, latDestination: Double?, lonDestination: Double?, driverLat: Double, driverLon: Double, pickup_time: Int?, bearing: Double) {
        pickUpTime = pickup_time
        mapHelper?.animationCamera(latOrigin, lonOrigin, latDestination, lonDestination, driverLat, driverLon)
        mapHelper?.updateMarkerTaxi(driverLat, driverLon, bearing.toFloat())
        if ((latOrigin != null && lonOrigin != null) && (serviceBd?.estado == StateService.CONFIRMED.value || serviceBd?.estado == StateService.IN_FRONT.value)) {
            this.driverLat = driverLat
            this.driverLon = driverLon
            mainViewModel?.requestRoute(driverLat, driverLon, latOrigin, lonOrigin)
        }
        if (serviceBd?.estado == StateService.BOARD_CONFIRMED.value
                || serviceBd?.estado == StateService.ACCOMPLISHED.value) {
            mapHelper?.hideMarkerTitleTaxi()
        }
    }

    /**
     * IN_FRONT always gives "Ya llegué". CONFIRMED with 4 min and 120 m gives "4 min aprox".
     * CONFIRMED at 40 m, or with 0 min, gives "Voy llegando", as does every other state.
     */
    private fun messageByDistance(duration: Int, distance: Int, stateService: String): String {
        return when {
            distance > 50 && duration != 0 && stateService == StateService.CONFIRMED.value -> {
                "$duration min aprox"
            }
            stateService == StateService.IN_FRONT.value -> {
                "Ya llegué"
            }
            else -> "Voy llegando"
        }
    }

    /**
     * Returns 0 when either latitude is null; otherwise the distance in meters from
     * Location.distanceTo, truncated, so 87.9 m becomes 87.
     */
    internal fun getDistanceStraightLine(originLat: Double?, originLon: Double?, driverLat: Double?, driverLon: Double?): Int {
        if (originLat == null || driverLat == null)
            return 0
        val originLocation = Location("origen")
        originLocation.latitude = originLat
        originLocation.longitude = originLon!!
        val destinationLocation = Location("taxi")
        destinationLocation.latitude = driverLat
        destinationLocation.longitude = driverLon!!

        return originLocation.distanceTo(destinationLocation).toInt()
    }

    /**
     * Set only by showDriverAndAddressMarkers for confirmed or in-front services.
     */
    private var driverLat: Double? = null
    private var driverLon: Double? = null

    /**
     * Uses its own title layout when the HMS environment is active; both layouts are expected to
     * contain txt_address.
     */
    private fun textTimerToIcon(titleMarker: String): Bitmap {
        val view: View = if (GlobalEnvSetting.isHms()) {
            layoutInflater.inflateService(R.layout.marker_title_driver_hms_layout)
        } else {
            layoutInflater.inflateService(R.layout.marker_address_layout)
        }
        val textView = view.findViewById<TextView>(R.id.txt_address)
        textView.text = titleMarker
        return iconGenerator(view)
    }

    protected fun showRouteOriginDestination(route: List<List<Double>>) {
        mapHelper?.showRouteOriginDestination(route)
    }

    /**
     * With an active service id, car markers are removed. If the nearby-driver service is already
     * enabled, nothing new is started. Otherwise work is enqueued and each list it emits is either
     * drawn or, once a service exists or a point is fixed, causes the service to be disabled and
     * the cars to be removed.
     */
    private fun actionServiceCarsNearMy(lat:Double, lon: Double) {
        if (serviceBd?.id != null) {
            mapHelper?.removeMarkerCars()
        } else {
            if (NearDriverService.isEnable) return
            val nearDriverService = NearDriverService()
            val data = nearDriverService.enqueueWork(baseContext, lat, lon)
            data!!.observe(this, Observer { listCar ->
                if (listCar != null) {
                    responseCarNear = listCar
                    if (serviceBd?.id != null || pointStartEndInMap) {
                        NearDriverService.isEnable = false
                        mapHelper?.removeMarkerCars()
                    } else {
                        mapHelper?.showMarkersCar(responseCarNear!!)
                    }
                }
            })
        }
    }

    /**
     * Resets the taxi-to-user time counter to zero.
     */
    protected fun resetTimeCadArrived() {
        timeCabUser = 0
    }

    /**
     * Shows the start-address container unless a point is fixed, then hides it again for an active
     * service. Unless the origin was typed, the moving pin replaces the cloud label until the
     * address observer delivers a new address.
     */
    private fun hideProgressSearchAddress() {
        viewContainerStartAddress.visibility = View.VISIBLE

        if (pointStartEndInMap) {
            viewContainerStartAddress.visibility = View.GONE
        }
        hideContainerStartAddress()
        if (pointStartEditedByAutoComple) return
        val imgLocator = findViewById<ImageView>(R.id.location_image_motion)
        imgLocator.visibility = View.VISIBLE
        val cloudLocation = findViewById<LinearLayout>(R.id.cloud_address_origen)
        cloudLocation.visibility = View.GONE
    }

    private fun hideContainerStartAddress() {
        if (serviceBd != null && serviceBd!!.id != null) {
            viewContainerStartAddress.visibility = View.GONE
        }
    }

    /**
     * With the background set to null, the bitmap holds only the given view.
     */
    private fun iconGenerator(contentView: View): Bitmap {
        val iconGenerator = IconGeneratorTl(this)
        iconGenerator.setBackground(null)
        iconGenerator.setContentView(contentView)
        return iconGenerator.makeIcon()
    }

    override fun requestInternetConnection() {
        showAlertMessage("Por favor verifica tu conexión a internet", this)
    }

    /**
     * Skipped while a point is fixed or the origin was typed. Markers and polylines are cleared
     * right before the view-model lookup, inside a coroutine on the main dispatcher.
     */
    override fun getAddressByLocation(lat: Double, lon: Double) {
        if (pointStartEndInMap || pointStartEditedByAutoComple) return
        CoroutineScope(Dispatchers.Main).launch {
            removeMarkersAndPolyLines()
            mainViewModel?.getAddressByLocation(lat, lon)
        }
    }

    /**
     * Dragging the map drops the typed-origin lock, so the next lookup may replace the origin.
     */
    override fun userGesturedOnMap() {
        pointStartEditedByAutoComple = false
        hideProgressSearchAddress()
        eventFirebaseAnalytics("marker0_edit_origin_moving_map")
    }

    /**
     * Only in the HMS environment does a tap restore the search state.
     */
    override fun userTappedSomethingOnMap() {
        if (GlobalEnvSetting.isHms()) hideProgressSearchAddress()
    }

    override fun appMovedCamera() {
        hideProgressSearchAddress()
    }

    /**
     * Ignored while a service id exists or reservation markers are shown; without a stored label
     * no screen opens.
     */
    override fun selectedMarkerTitleOrigin(latitude: Double, longitude: Double) {
        if (serviceBd != null && serviceBd!!.id != null) return
        if (!isMarkersReservationOnMap) {
            eventFirebaseAnalytics("touch_marker1_edit_origin")
            val originStr = addressOriginStr
            if (originStr != null) {
                SelectLocationOnMapActivity.startActivity(
                        this,
                        latitude,
                        longitude,
                        originStr
                )
            }
        }
    }

    /**
     * Opens the destination editor at the tapped point under REQUEST_LOCATION_ADDRESS, so its
     * result goes through the destination branch of onActivityResult.
     */
    override fun selectedMarkerTitleDestination(latitude: Double, longitude: Double) {
        if (serviceBd != null && serviceBd!!.id != null) return
        if (!isMarkersReservationOnMap) {
            eventFirebaseAnalytics("touch_marker2_edit_destination")
            EnterAddressDestination.onStartActivityForResultWithLocationAndAddress(
                    this,
                    REQUEST_LOCATION_ADDRESS,
                    if (addressDestinationStr != null) addressDestinationStr!! else "",
                    "address_marker_destination",
                    latitude,
                    longitude
            )
        }
    }

    /**
     * Same effect as the typed-origin branch of onActivityResult, but without moving the map.
     */
    fun editStartLocation(lat: Double, lon: Double, address: String) {
        pointStartEditedByAutoComple = true
        setAddressStart(lat, lon, address)
        findViewById<TextView>(R.id.txt_address_origen).text = address
    }
}
