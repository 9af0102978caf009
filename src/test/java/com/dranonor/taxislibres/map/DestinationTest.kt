/*
 * Drives the destination flow end to end. Each test starts from a fresh install and opens the main
 * map with its origin already looked up. It then walks the screens the app starts, using next()
 * and handBackTo() to start each screen and return results as the host would. The origin's point
 * sets Aplicacion.lastCodeCity, which picks the search source, so tests place the device in
 * Bogotá, Cali or Medellín. The city line each suggestion shows depends on that source. Results
 * are read from the destination text, the sheets' states and the markers standing at the chosen
 * point.
 */
package com.dranonor.taxislibres.map

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.ConfirmLocationActivity
import com.dranonor.taxislibres.addressfavorite.autocomplete.AutocompleteAddressActivity
import com.dranonor.taxislibres.customviews.ViewBottomSheetEnterDestination
import com.dranonor.taxislibres.customviews.ViewBottomSheetRequestService
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.main.selectLocation.SelectLocationOnMapActivity
import com.dranonor.taxislibres.waitUntil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user enters a destination from the main screen's sheet; it reaches the map. */
@RunWith(RobolectricTestRunner::class)
class DestinationTest {

    /**
     * Databases, nearby-car state and job enqueuers are cleared, so frequent sites from an earlier
     * test do not show up here.
     */
    @Before
    fun setUp() = freshInstall()

    @Test
    fun searchedDestinationReachesTheMapAndIsOfferedAgainAsFrequentSite() {
        val main = mainMapWithOrigin()
        // Lets the main looper's delayed work run so the destination sheet can settle into its
        // expanded state.
        later(2000)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
            main.findViewById<ViewBottomSheetEnterDestination>(R.id.view_bottom_sheet_enter_destination).getState())
        // Bogotá searches with Lupap: its suggestion of a place carries only the city.
        assertEquals("Bogotá", main.chooseDestination("Museo del", "Museo del Oro"))
        assertEquals("Museo del Oro", main.addressDestinationStr)
        // markersAt compares coordinates exactly, so this point must match the one the search
        // answer places.
        assertEquals(2, googleMap(main).markersAt(MUSEO_DEL_ORO).size)
        // Once a destination is set, the request-service sheet is the expanded one.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
            main.findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).getState())

        // The search is opened again so that the destination just chosen is offered as a frequent
        // site.
        main.findViewById<View>(R.id.layout_address_destination).performClick()
        val again = next<EnterAddressDestination>()
        val frequent = again.findViewById<RecyclerView>(R.id.list_frecuent_site)
        // The list fills asynchronously; rows() lays it out on each check until exactly one row
        // appears.
        waitUntil { frequent.rows().size == 1 }
        // The frequent-site row shows each word capitalised ("Del"), while the address handed back
        // keeps "del".
        assertEquals("Museo Del Oro", frequent.rows()[0].text(R.id.small_address))
        frequent.rows()[0].performClick()
        // Tapping the row finishes the search, with the address as its result.
        assertEquals("Museo del Oro", shadowOf(again).resultIntent.getStringExtra("address"))
    }

    @Test
    fun caliSearchesWithHere() {
        val main = mainMapWithOrigin(3.4530 to -76.5325)
        // The point in Cali sets city code 76001, and the suggestion row's city line reads Cali.
        assertEquals(76001, Aplicacion.lastCodeCity)
        assertEquals("Cali", main.chooseDestination("Zoológico", "Zoológico de Cali"))
        assertEquals(2, googleMap(main).markersAt(3.4497 to -76.5546).size)
    }

    @Test
    fun otherCitiesSearchWithGooglePlaces() {
        val main = mainMapWithOrigin(6.2523 to -75.5685)
        // Medellín's point sets code 5001. There, chooseDestination returns the prediction's
        // second line, the rest of the address, as the city text.
        assertEquals(5001, Aplicacion.lastCodeCity)
        // A Places prediction: the name, then the rest of the address as its second line.
        assertEquals("Calle 30A # 55-64, Cerro Nutibara, Medellín, Colombia",
            main.chooseDestination("Pueblito Paisa", "Pueblito Paisa"))
        assertEquals(2, googleMap(main).markersAt(6.2357 to -75.5793).size)
    }

    @Test
    fun bogotaTurnsToHereWhenLupapFindsNothingAndAnEmptyFieldClearsTheList() {
        val main = mainMapWithOrigin()
        main.findViewById<View>(R.id.layout_address_destination).performClick()
        val enter = next<EnterAddressDestination>()
        enter.findViewById<EditText>(R.id.edit_address).setText("Iglesia")
        // Reflection reaches the search repository's private useHere flag. The test waits until
        // the app turns it on, after the Bogotá search found nothing for "Iglesia".
        val viewModel = AutocompleteAddressActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(enter)
        val repository = viewModel.javaClass.getDeclaredField("repository").apply { isAccessible = true }.get(viewModel)
        val useHere = repository.javaClass.getDeclaredField("useHere").apply { isAccessible = true }
        waitUntil { useHere.getBoolean(repository) }

        val rows = enter.search("Iglesia La Ermita")
        // The suggestion from the second source carries the place name and Cali as its city line.
        assertEquals(listOf("Iglesia La Ermita", "Cali"), listOf(rows[0].text(R.id.txt_address), rows[0].text(R.id.txt_city)))
        // An empty field must clear the suggestion list rather than keep the last results.
        enter.findViewById<EditText>(R.id.edit_address).setText("")
        assertTrue(enter.findViewById<RecyclerView>(R.id.recycler_view_address).rows().isEmpty())
    }

    @Test
    fun destinationPickedOnTheMap() {
        val main = mainMapWithOrigin()
        main.findViewById<View>(R.id.layout_address_destination).performClick()
        val enter = next<EnterAddressDestination>()
        enter.findViewById<View>(R.id.btn_open_map).performClick()
        val select = next<SelectLocationOnMapActivity>()
        // A map screen opened for a destination labels its confirm button with the destination
        // wording.
        assertEquals("¡Para allá voy!", select.text(R.id.btnConfirmaOrigen))
        // It first shows the origin's address, then the address under the point the map is dragged
        // to.
        waitUntil { select.text(R.id.txtAddress) == "Carrera 7 # 11-10" }
        googleMap(select).dragByUserForRun(gLatLng(MUSEO_DEL_ORO))
        waitUntil { select.text(R.id.txtAddress) == "Carrera 6 # 15-88" }
        select.findViewById<View>(R.id.btnConfirmaOrigen).performClick()
        // Results go back one screen at a time: from the map screen to the search, then from the
        // search to the main map.
        select.handBackTo(enter)
        enter.handBackTo(main)
        // Lets the delayed route drawing finish before the markers are counted.
        later(800)
        assertEquals("Carrera 6 # 15-88", main.addressDestinationStr)
        assertEquals(2, googleMap(main).markersAt(MUSEO_DEL_ORO).size)
    }

    @Test
    fun homeAddedFromTheSheetThenTakenAsDestination() {
        val main = mainMapWithOrigin()
        // With no home saved, the home shortcut opens the address search to add one.
        main.findViewById<View>(R.id.menu_home).performClick()
        val search = next<AutocompleteAddressActivity>()
        search.pickSuggestion("Parque de la 93", "Parque de la 93")
        val confirm = next<ConfirmLocationActivity>()
        waitUntil { confirm.text(R.id.txt_address) == "Parque de la 93" }
        // No name choices are shown when home is added from the sheet.
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.container_names).visibility)
        confirm.findViewById<View>(R.id.btn_confirm).performClick()
        confirm.handBackTo(search)
        // Confirming also finishes the search screen, so the flow goes straight back to the map.
        assertTrue(search.isFinishing)

        // Once saved, the shortcut shows the address. Tapping it again sets that address as the
        // destination, at the saved point.
        waitUntil { main.text(R.id.txtAddHome) == "Parque de la 93" }
        main.findViewById<View>(R.id.menu_home).performClick()
        later(800)
        assertEquals(2, googleMap(main).markersAt(4.6766 to -74.0483).size)
    }
}
