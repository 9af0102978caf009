/*
 * Checks the main map at start-up. The camera centres on the device's point, and the origin
 * address and city code come from reverse geocoding. Nearby cars are drawn after the test runs the
 * job the app scheduled. Further tests cover the fallback order for the address, the Huawei map
 * following a pan, and the dialog shown when location is refused. NearDriverService keeps static
 * state, so it is reset before and after each test.
 */
package com.dranonor.taxislibres.map

import android.Manifest
import android.content.pm.PackageManager
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.service.NearDriverService
import com.dranonor.taxislibres.useHms
import com.dranonor.taxislibres.waitUntil
import com.huawei.hms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home map: the user's position centres it, the origin is looked up, nearby cars are drawn. */
@RunWith(RobolectricTestRunner::class)
class HomeMapTest {

    @Before
    fun setUp() = freshInstall()

    @After
    fun tearDown() {
        // isEnable is static and outlives the test, so it is turned off for the next one.
        NearDriverService.isEnable = false
    }

    @Test
    fun locatesUserShowsOriginAndNearbyCars() {
        val main = mainMapWithOrigin(PLAZA_BOLIVAR)
        val map = googleMap(main)
        assertEquals(gLatLng(PLAZA_BOLIVAR), map.cameraPosition.target)
        // Lupap's answer: the street address, its city, country and districts.
        assertEquals("Carrera 7 # 11-10", main.text(R.id.txt_address_origen))
        // The Address object the view model holds for the origin.
        val origin = main.mainViewModel!!.address!!.value!!
        assertEquals(listOf("Bogotá", "Colombia", "La Candelaria", "La Catedral"),
            listOf(origin.locality, origin.countryName, origin.adminArea, origin.subAdminArea))
        // Bogotá's point sets city code 11001.
        assertEquals(11001, Aplicacion.lastCodeCity)

        // Runs the scheduled job for the origin's point. The map's marker count must then equal
        // the number of cars the service published.
        runNearDriverJob(PLAZA_BOLIVAR)
        waitUntil { map.getMarkersForRun().isNotEmpty() }
        assertTrue(NearDriverService.carsNearMe.value!!.size == map.getMarkersForRun().size)
    }

    @Test
    fun withoutLupapTheAddressComesFromTheGeocoderThenFromGoogle() {
        // Bello: inside Medellín's polygon, no gazetteer place near enough for Lupap, nothing from the geocoder.
        val bello = mainMapWithOrigin(6.3370 to -75.5550)
        // The address here comes from Google. The point inside Medellín's polygon still sets code
        // 5001.
        assertEquals("Carrera 64c # 78-580", bello.text(R.id.txt_address_origen))
        assertEquals(5001, Aplicacion.lastCodeCity)

        // Villavicencio: no gazetteer place for Lupap, and outside every city polygon.
        val here = 4.1420 to -73.6266
        // The geocoder is given its answer before the location button is tapped, which looks the
        // address up again. Only the text before the first comma is shown, so "Calle 40 # 33-64,
        // Villavicencio, Meta" becomes "Calle 40 # 33-64".
        val main = openMainMap(here)
        main.geocoderAnswers("Calle 40 # 33-64, Villavicencio, Meta", here)
        main.findViewById<android.view.View>(R.id.btnLocation).performClick()
        waitUntil { main.text(R.id.txt_address_origen) == "Calle 40 # 33-64" }
        // A point outside every city polygon sets code 0.
        assertEquals(0, Aplicacion.lastCodeCity)
    }

    @Test
    fun hmsMapLocatesUserAndFollowsThePan() {
        useHms()
        val main = mainMapWithOrigin(PLAZA_BOLIVAR)
        val map = huaweiMap(main)
        assertEquals(LatLng(PLAZA_BOLIVAR.first, PLAZA_BOLIVAR.second), map.cameraPosition.target)
        assertEquals("Carrera 7 # 11-10", main.text(R.id.txt_address_origen))

        // Panning the Huawei map looks up the address of the new centre.
        map.dragByUserForRun(LatLng(MUSEO_DEL_ORO.first, MUSEO_DEL_ORO.second))
        waitUntil { main.text(R.id.txt_address_origen) == "Carrera 6 # 15-88" }
    }

    @Test
    fun deniedLocationAsksForTheSettings() {
        val main = openMainMap()
        // Permissions are denied after the app has opened; then the location button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        main.findViewById<android.view.View>(R.id.btnLocation).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        // The app asks for location with request code 1.
        assertEquals(1, asked.requestCode)
        // The host answers for the first permission asked.
        main.onRequestPermissionsResult(1, arrayOf(asked.requestedPermissions[0]), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The denial brings up a dialog whose texts include the permission explanation.
        assertTrue(latestDialogTexts().contains("Es necesario contar con el permiso de ubicación para encontrar el taxi más cercano"))
    }
}
