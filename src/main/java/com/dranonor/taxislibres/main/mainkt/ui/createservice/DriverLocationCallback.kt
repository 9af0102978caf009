/*
 * Forwards each driver update of latitude, longitude, speed and bearing to the activity's
 * service-driver display on the main thread.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DriverLocationCallback(
    private val mainActivity: MainCreateServiceActivity
) : (Double, Double, Double, Double) -> Unit {
    override fun invoke(driverLat: Double, driverLong: Double, speedMeter: Double, bearing: Double) {
        // Each update launches its own main-dispatcher coroutine, so invoke returns at once from
        // any calling thread.
        CoroutineScope(Dispatchers.Main).launch {
            mainActivity.showLocationDriversWithService(
                driverLat,
                driverLong,
                speedMeter,
                bearing
            )
        }
    }
}
