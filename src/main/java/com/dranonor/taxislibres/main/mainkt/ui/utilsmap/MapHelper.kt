/*
 * Drives the home screen's map for its presenter. The init picks the GMS or HMS map fragment and
 * asks it for the map. onMapReady wraps the map so a full clear also empties what this helper
 * tracks, then applies any pending centre. Markers and lines the helper adds are kept in fields
 * and lists so they can be moved or removed later. Drawing calls made before the map arrives draw
 * nothing; only viewMap keeps its point for later. When the camera comes to rest, the presenter is
 * asked for the address there, or for an internet connection when offline.
 */
package com.dranonor.taxislibres.main.mainkt.ui.utilsmap

import android.graphics.Bitmap
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.StateService
import com.dranonor.taxislibres.model.modelkt.ResponseNearbyDrivers
import com.dranonor.taxislibres.showRut.ResponseLineOptions
import com.dranonor.taxislibres.showRut.ShowRouteTaxiToService
import com.dranonor.taxislibres.showRut.ShowRut
import com.dranonor.taxislibres.tools.ConectionDetector
import org.xms.g.maps.CameraUpdateFactory
import org.xms.g.maps.ExtensionMap
import org.xms.g.maps.OnMapReadyCallback
import org.xms.g.maps.model.BitmapDescriptorFactory
import org.xms.g.maps.model.CameraPosition
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds
import org.xms.g.maps.model.MapStyleOptions
import org.xms.g.maps.model.Marker
import org.xms.g.maps.model.MarkerOptions
import org.xms.g.maps.model.Polyline
import org.xms.g.utils.GlobalEnvSetting

/**
 * The home map: gets the map of the screen's fragment (map on GMS, huaweimap on HMS), draws the
 * pickup and destination markers, the taxi, the nearby cars and the routes, and tells the
 * presenter where the camera comes to rest and which title marker was tapped.
 */
class MapHelper(private val activity: AppCompatActivity, private val presenter: MapPresenter) :
    OnMapReadyCallback, ExtensionMap.OnCameraIdleListener, ExtensionMap.OnCameraMoveStartedListener {

    /**
     * Null until onMapReady. It holds the wrapped map, so calling clear() on it also resets this
     * helper's references.
     */
    var mapInstance: ExtensionMap? = null
        private set

    /**
     * The centre asked for before the map was ready. It is applied once in onMapReady and then
     * dropped.
     */
    private var pendingCenter: LatLng? = null
    /**
     * Start, final and title markers added through addMarker, which removeMarkers takes off the
     * map.
     */
    private val markers = ArrayList<Marker>()
    /**
     * The nearby cars, replaced all together by each showMarkersCar call.
     */
    private val markerCars = ArrayList<Marker>()
    /**
     * Title markers are also compared on tap to tell the pickup title from the destination title.
     */
    private var titleOrigin: Marker? = null
    private var titleDestination: Marker? = null
    /**
     * A single taxi marker, created once and then moved; its title marker follows its position.
     */
    private var markerTaxi: Marker? = null
    private var titleTaxi: Marker? = null
    /**
     * Kept apart from polylines so the taxi route can be replaced without touching the trip route.
     */
    private var routeTaxi: Polyline? = null
    private val polylines = ArrayList<Polyline>()

    /** The route of the current estimate, kept so that clearing the map can draw it again. */
    var routeOriginDestination: List<List<Double>>? = null

    init {
        val fragments = activity.supportFragmentManager
        // The fragment id and the SDK class both depend on the services the device runs.
        if (GlobalEnvSetting.isHms()) {
            (fragments.findFragmentById(R.id.huaweimap) as com.huawei.hms.maps.SupportMapFragment)
                .getMapAsync(getHInstanceOnMapReadyCallback())
        } else {
            (fragments.findFragmentById(R.id.map) as com.google.android.gms.maps.SupportMapFragment)
                .getMapAsync(getGInstanceOnMapReadyCallback())
        }
    }

    override fun onMapReady(ready: ExtensionMap) {
        // Clearing the whole map also drops what this helper keeps of it.
        val map = object : ExtensionMap(ready.gInstance, ready.hInstance) {
            override fun clear() {
                super.clear()
                forget()
            }
        }
        mapInstance = map
        // Style, hidden controls and listeners are set once here, because the map only exists from
        // this point on.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_json_new))
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.setOnCameraIdleListener(this)
        map.setOnCameraMoveStartedListener(this)
        // A tap on empty map is only reported; it moves nothing here.
        map.setOnMapClickListener { presenter.userTappedSomethingOnMap() }
        // Returning true consumes every marker tap, so the map's default marker behaviour does not
        // run.
        map.setOnMarkerClickListener { marker ->
            val position = marker.position
            when {
                // Only the two title markers react; taps on other markers are swallowed without
                // effect.
                titleOrigin?.isSameAs(marker) == true ->
                    presenter.selectedMarkerTitleOrigin(position.latitude, position.longitude)
                titleDestination?.isSameAs(marker) == true ->
                    presenter.selectedMarkerTitleDestination(position.latitude, position.longitude)
            }
            true
        }
        // Applies a centre that viewMap stored while the map was missing.
        pendingCenter?.let { viewMap(it.latitude, it.longitude) }
        pendingCenter = null
    }

    override fun onCameraIdle() {
        // Before the map exists, or without a camera target, nothing is asked.
        val target = mapInstance?.cameraPosition?.target ?: return
        // The address lookup needs the network; offline, the presenter is asked to request a
        // connection instead.
        if (ConectionDetector(activity).isConnectedInternet) {
            presenter.getAddressByLocation(target.latitude, target.longitude)
        } else {
            presenter.requestInternetConnection()
        }
    }

    override fun onCameraMoveStarted(reason: Int) {
        when (reason) {
            // Tells user drags from app-driven animations; other move reasons are ignored.
            ExtensionMap.OnCameraMoveStartedListener.getREASON_GESTURE() -> presenter.userGesturedOnMap()
            ExtensionMap.OnCameraMoveStartedListener.getREASON_API_ANIMATION() -> presenter.appMovedCamera()
        }
    }

    /** Centres the map on the rider, once the map is there. */
    fun viewMap(lat: Double, lon: Double) {
        // Remembers only the latest point; onMapReady uses it.
        if (mapInstance == null) {
            pendingCenter = LatLng(lat, lon)
            return
        }
        // Jumps without animation, unlike the method named moveCamera, which animates.
        mapInstance?.moveCamera(CameraUpdateFactory.newCameraPosition(position(lat, lon)))
    }

    fun moveCamera(lat: Double, lon: Double) {
        mapInstance?.animateCamera(CameraUpdateFactory.newCameraPosition(position(lat, lon)))
    }

    /** Shows every point given: the pickup, and the destination and the taxi where there are. */
    fun animationCamera(latOrigin: Double?, lonOrigin: Double?, latDestination: Double?, lonDestination: Double?,
                        latDriver: Double?, lonDriver: Double?) {
        // Drops any pair with a missing half. Example: an origin with a null destination and a
        // known driver gives two points, so the camera fits bounds.
        val points = listOf(latOrigin to lonOrigin, latDestination to lonDestination, latDriver to lonDriver)
            .filter { it.first != null && it.second != null }
            .map { LatLng(it.first!!, it.second!!) }
        val map = mapInstance ?: return
        // One point centres at zoom 16; no points leaves the camera as it is.
        if (points.size == 1) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position(points[0].latitude, points[0].longitude)))
        } else if (points.size > 1) {
            val metrics = activity.resources.displayMetrics
            // Padding is a fifth of the screen width, for example 216 px on a 1080 px wide screen.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.including(*points.toTypedArray()),
                metrics.widthPixels, metrics.heightPixels, metrics.widthPixels / 5))
        }
    }

    /**
     * Compares the exact double values of the marker's position, so the caller must pass the same
     * coordinates it drew with.
     */
    fun isTitleMarkerOriginOnMap(lat: Double, lon: Double) = titleOrigin.isAt(lat, lon)

    fun isTitleMarkerOriginAndDestinationOnMap(latOrigin: Double, lonOrigin: Double, latDestination: Double, lonDestination: Double) =
        titleOrigin.isAt(latOrigin, lonOrigin) && titleDestination.isAt(latDestination, lonDestination)

    /**
     * Anchored at the icon's centre, so the dot sits on the point.
     */
    fun addPointMarkerStart(lat: Double, lon: Double) {
        addMarker(lat, lon, BitmapDescriptorFactory.fromResource(R.drawable.icon_point_start), 0.5f, 0.5f)
    }

    fun addPointMarkerFinal(lat: Double, lon: Double) {
        addMarker(lat, lon, BitmapDescriptorFactory.fromResource(R.drawable.icon_point_final), 0.5f, 0.5f)
    }

    /**
     * The anchor (0.5, 1) puts the bottom centre of the bitmap on the point, so the title stands
     * above it. The previous title is taken off the map first.
     */
    fun addMarkerTitleOriginWithAnimation(lat: Double, lon: Double, icon: Bitmap) {
        titleOrigin?.remove()
        titleOrigin = addMarker(lat, lon, BitmapDescriptorFactory.fromBitmap(icon), 0.5f, 1f)
    }

    fun addMarkerTitleDestinationWithAnimation(lat: Double, lon: Double, icon: Bitmap) {
        titleDestination?.remove()
        titleDestination = addMarker(lat, lon, BitmapDescriptorFactory.fromBitmap(icon), 0.5f, 1f)
    }

    /**
     * The first call creates the taxi marker; later calls move and rotate it. The title follows in
     * either case.
     */
    fun updateMarkerTaxi(lat: Double, lon: Double, bearing: Float) {
        val taxi = markerTaxi
        if (taxi == null) {
            markerTaxi = mapInstance?.addMarker(MarkerOptions().position(LatLng(lat, lon)).rotation(bearing)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi)).anchor(0.5f, 0.5f))
        } else {
            taxi.setPosition(LatLng(lat, lon))
            taxi.setRotation(bearing)
        }
        titleTaxi?.setPosition(LatLng(lat, lon))
    }

    /** The taxi's title (minutes away, or arrived) above it. */
    fun updateMarkerTitleTaxi(icon: Bitmap) {
        // There is no title without a taxi marker to stand on.
        val position = markerTaxi?.position ?: return
        titleTaxi?.remove()
        // The anchor v of 1.4 lifts the title above the taxi icon instead of covering it.
        titleTaxi = mapInstance?.addMarker(MarkerOptions().position(position)
            .icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 1.4f))
    }

    fun hideMarkerTitleTaxi() {
        titleTaxi?.remove()
        titleTaxi = null
    }

    /** The route from the taxi to the pickup, while the driver is on the way or waiting. */
    fun showRouteTaxiToService(route: List<List<Double>>, estado: String) {
        routeTaxi?.remove()
        routeTaxi = null
        // The old route is always removed, but a new one is drawn only while the ride is CONFIRMED
        // or IN_FRONT.
        if (estado != StateService.CONFIRMED.value && estado != StateService.IN_FRONT.value) return
        // Removing before adding inside the callback keeps at most one taxi route line from these
        // callbacks.
        ShowRouteTaxiToService(ResponseLineOptions { options ->
            routeTaxi?.remove()
            routeTaxi = mapInstance?.addPolyline(options)
        }).taskShowRouteTaxiToService(route)
    }

    fun showRouteOriginDestination(route: List<List<Double>>) {
        // The trip lines are added, not replaced; removePolylines takes off earlier ones.
        routeOriginDestination = route
        ShowRut(ResponseLineOptions { options ->
            mapInstance?.addPolyline(options)?.let { polylines.add(it) }
        }).taskShowRouteOriginDestination(route)
    }

    fun showMarkersCar(cars: ArrayList<ResponseNearbyDrivers>) {
        // Old cars are removed even when there is no map yet.
        removeMarkerCars()
        val map = mapInstance ?: return
        for (car in cars) {
            // The location is GeoJSON: longitude first.
            val coordinates = car.location.coordinates
            // Index 1 is the latitude and index 0 the longitude.
            markerCars.add(map.addMarker(MarkerOptions().position(LatLng(coordinates[1], coordinates[0]))
                .rotation(car.bearing.toFloat()).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi))))
        }
    }

    /**
     * Cars are kept apart from markers, so removeMarkers leaves them on the map.
     */
    fun removeMarkerCars() {
        markerCars.forEach { it.remove() }
        markerCars.clear()
    }

    /**
     * Takes off the start, final and title markers, the taxi and its title; cars and lines stay.
     */
    fun removeMarkers() {
        markers.forEach { it.remove() }
        markerTaxi?.remove()
        titleTaxi?.remove()
        markers.clear()
        // Clearing the fields makes later calls create fresh markers instead of moving removed
        // ones.
        titleOrigin = null
        titleDestination = null
        markerTaxi = null
        titleTaxi = null
    }

    /**
     * Removes both the trip lines and the taxi route, but keeps routeOriginDestination for
     * redrawing.
     */
    fun removePolylines() {
        polylines.forEach { it.remove() }
        routeTaxi?.remove()
        polylines.clear()
        routeTaxi = null
    }

    /**
     * Called from the wrapped clear(): the map has already dropped every object, so only the
     * references go.
     */
    private fun forget() {
        markers.clear()
        markerCars.clear()
        polylines.clear()
        titleOrigin = null
        titleDestination = null
        markerTaxi = null
        titleTaxi = null
        routeTaxi = null
    }

    /**
     * u and v are the anchor as fractions of the icon's width and height. Without a map, this
     * returns null and tracks nothing.
     */
    private fun addMarker(lat: Double, lon: Double, icon: org.xms.g.maps.model.BitmapDescriptor, u: Float, v: Float): Marker? {
        val marker = mapInstance?.addMarker(MarkerOptions().position(LatLng(lat, lon)).icon(icon).anchor(u, v))
        marker?.let { markers.add(it) }
        return marker
    }

    /**
     * A null marker is never at any point; otherwise both coordinates must match exactly.
     */
    private fun Marker?.isAt(lat: Double, lon: Double): Boolean =
        this != null && position.latitude == lat && position.longitude == lon

    private fun position(lat: Double, lon: Double): CameraPosition =
        CameraPosition.Builder().target(LatLng(lat, lon)).zoom(ZOOM).build()

    companion object {
        // Zoom level for centring on one point.
        private const val ZOOM = 16f
    }
}
