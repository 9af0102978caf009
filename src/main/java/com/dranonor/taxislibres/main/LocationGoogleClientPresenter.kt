package com.dranonor.taxislibres.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.xms.g.utils.GlobalEnvSetting

/**
 * Finds the rider's position for a LocationView: asks for the location permission (request code
 * 1, answered in the activity's onRequestPermissionsResult, which calls getLocation), then hands
 * on the last known fix at once and the next fresh one when it comes.
 */
class LocationGoogleClientPresenter(private val context: Context, private val view: LocationView) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The last position handed to the view. */
    var userLocation: Location? = null
        private set

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationManager.removeUpdates(this)
            deliver(location)
        }

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}

        @Deprecated("Kept for the platform versions that still call it")
        override fun onStatusChanged(provider: String?, status: Int, extras: android.os.Bundle?) {}
    }

    fun checkLocation(activity: Activity) {
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getLocation()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION_PERMISSION
            )
        }
    }

    @SuppressLint("MissingPermission")
    fun getLocation() {
        try {
            val providers = PROVIDERS.filter { locationManager.isProviderEnabled(it) }
            providers.mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let { deliver(it) }
            providers.firstOrNull()?.let {
                locationManager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            // On HMS devices the location comes through HMS Core, whose own permission is missing.
            if (GlobalEnvSetting.isHms()) view.onEnablePermissionHmsCore()
        }
    }

    private fun deliver(location: Location) {
        userLocation = location
        view.onLocation(location)
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val REQUEST_LOCATION_PERMISSION = 1
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }
}
