package com.dranonor.taxislibres.map

import android.view.View
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.main.selectLocation.SelectLocationOnMapActivity
import com.dranonor.taxislibres.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user moves the origin: by panning the map, by typing it, or on the map screen. */
@RunWith(RobolectricTestRunner::class)
class MoveOriginTest {

    @Before
    fun setUp() = freshInstall()

    @Test
    fun panningTheMapMovesTheOrigin() {
        val main = mainMapWithOrigin()
        googleMap(main).dragByUserForRun(gLatLng(MUSEO_DEL_ORO))
        // While the map moves, the moving pin stands in for the address cloud.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.location_image_motion).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.cloud_address_origen).visibility)
        waitUntil { main.text(R.id.txt_address_origen) == "Carrera 6 # 15-88" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cloud_address_origen).visibility)
    }

    @Test
    fun typedOriginReplacesTheOrigin() {
        val main = mainMapWithOrigin()
        main.findViewById<View>(R.id.cloud_address_origen).performClick()
        val enter = next<EnterAddressDestination>()
        assertEquals("Carrera 7 # 11-10", enter.text(R.id.edit_address))
        // A street address: Lupap looks it up by name.
        enter.pickSuggestion("Calle 72", "Calle 72 # 10-34")
        enter.handBackTo(main)
        assertEquals("Calle 72 # 10-34", main.text(R.id.txt_address_origen))
        assertEquals(gLatLng(4.6560 to -74.0570), googleMap(main).cameraPosition.target)
    }

    @Test
    fun originPickedOnTheMapAfterTheDestination() {
        val main = mainMapWithOrigin()
        main.chooseDestination("Museo del", "Museo del Oro")
        val map = googleMap(main)
        map.tapMarkerForRun(map.markersAt(PLAZA_BOLIVAR).last())
        val select = next<SelectLocationOnMapActivity>()
        assertEquals("Carrera 7 # 11-10", select.text(R.id.txtAddress))

        val university = 4.6382 to -74.0841
        googleMap(select).dragByUserForRun(gLatLng(university))
        waitUntil { select.text(R.id.txtAddress) == "Carrera 45 # 26-85" }
        select.findViewById<View>(R.id.btnConfirmaOrigen).performClick()
        select.handBackTo(main)
        // Pickup and its title now stand at the new origin; the destination stays.
        assertEquals(2, map.markersAt(university).size)
        assertTrue(map.markersAt(PLAZA_BOLIVAR).isEmpty())
        assertEquals(2, map.markersAt(MUSEO_DEL_ORO).size)
    }
}
