/*
 * Covers favourite addresses reached from the navigation drawer, each test starting from a fresh
 * install. openFavourites opens the main map at a point and then the favourites screen. addThrough
 * taps add, picks a suggestion and returns both the search and the confirm screens, because
 * confirm hands its result back to the search, which must then finish. The tests check the names
 * and addresses listed after saving and after removal through a dialog. They also check the city
 * carried in the confirm screen's intent, that HMS requires a name, and that removing the home
 * entry resets the main sheet's label.
 */
package com.dranonor.taxislibres.map

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.ConfirmLocationActivity
import com.dranonor.taxislibres.addressfavorite.addressmanager.FavoriteAddressActivity
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.Address
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.AddressRoomDatabase
import com.dranonor.taxislibres.addressfavorite.autocomplete.AutocompleteAddressActivity
import com.dranonor.taxislibres.addressfavorite.enterfavoritename.FavoriteNameActivity
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.main.selectLocation.SelectLocationOnMapActivity
import com.dranonor.taxislibres.useHms
import com.dranonor.taxislibres.waitUntil
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Favourite addresses from the drawer: list, add through search and the map, name, remove. */
@RunWith(RobolectricTestRunner::class)
class FavouriteAddressTest {

    @Before
    fun setUp() = freshInstall()

    /**
     * The point sets the city, and with it the search source used while adding.
     */
    private fun openFavourites(at: Pair<Double, Double> = PLAZA_BOLIVAR): FavoriteAddressActivity {
        val main = mainMapWithOrigin(at)
        // Fires the drawer item as the menu would, without opening the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_address_favorite, 0)
        return next<FavoriteAddressActivity>()
    }

    private fun FavoriteAddressActivity.rows() = findViewById<RecyclerView>(R.id.recycler_favorite).rows()

    /**
     * Returns both screens, since the caller hands confirm's result back to the search and then
     * checks that the search finished.
     */
    private fun FavoriteAddressActivity.addThrough(query: String, suggestion: String): Pair<AutocompleteAddressActivity, ConfirmLocationActivity> {
        findViewById<View>(R.id.add_new_address).performClick()
        val search = next<AutocompleteAddressActivity>()
        search.pickSuggestion(query, suggestion)
        return search to next<ConfirmLocationActivity>()
    }

    @Test
    fun namedFavouriteIsAddedListedAndRemoved() {
        val favourites = openFavourites()
        // A fresh install lists two slots, Casa and Oficina, before anything is saved.
        assertEquals(listOf("Casa", "Oficina"), favourites.rows().map { it.text(R.id.txt_address_name) })
        val (search, confirm) = favourites.addThrough("Parque Simón", "Parque Simón Bolívar")
        // Waits until the confirm screen's map has one marker at the picked place.
        waitUntil { googleMap(confirm).markersAt(4.6584 to -74.0937).size == 1 }
        confirm.findViewById<View>(R.id.btn_gym).performClick()
        confirm.findViewById<View>(R.id.btn_confirm).performClick()
        confirm.handBackTo(search)
        assertTrue(search.isFinishing)
        // The new favourite is the third row; its address text is stored with only the first
        // letter capitalised.
        waitUntil { favourites.rows().size == 3 }
        val row = favourites.rows()[2]
        assertEquals(listOf("Gimnasio", "Parque simón bolívar"), listOf(row.text(R.id.txt_address_name), row.text(R.id.txt_address)))

        row.findViewById<View>(R.id.btn_remove).performClick()
        // The removal happens only once btnO in the dialog that the remove button opens is tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnO).performClick()
        waitUntil { favourites.rows().size == 2 }
        // After the removal the two slots remain, each showing "Agregar" as its address.
        assertEquals(listOf("Agregar", "Agregar"), favourites.rows().map { it.text(R.id.txt_address) })
    }

    @Test
    fun aPlaceFoundByGooglePlacesKeepsItsCity() {
        // Medellín searches with Google Places; the city is read from the place's formatted address.
        val (_, confirm) = openFavourites(6.2523 to -75.5685).addThrough("Universidad de", "Universidad de Antioquia")
        // trim() makes the check ignore spaces around the city taken from the formatted address.
        assertEquals("Medellín", confirm.intent.getStringExtra("city")!!.trim())
    }

    @Test
    fun onHmsANameMustBeChosenAndCanBeTyped() {
        // Switches to the Huawei family before the app starts, so the confirm screen uses the
        // Huawei map.
        useHms()
        val favourites = openFavourites()
        val (search, confirm) = favourites.addThrough("Museo del", "Museo del Oro")
        waitUntil { huaweiMap(confirm).getMarkersForRun().size == 1 }
        confirm.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming without a name shows a toast and leaves the screen open.
        assertEquals("Es necesario seleccionar el nombre", ShadowToast.getTextOfLatestToast())
        assertFalse(confirm.isFinishing)

        // The custom name is typed on its own screen and handed back to confirm before confirming
        // again.
        confirm.findViewById<View>(R.id.btn_other_name).performClick()
        val name = next<FavoriteNameActivity>()
        name.findViewById<EditText>(R.id.edit_favorite_name).setText("Donde Lucía")
        name.findViewById<View>(R.id.btn_enter).performClick()
        name.handBackTo(confirm)
        confirm.findViewById<View>(R.id.btn_confirm).performClick()
        confirm.handBackTo(search)
        waitUntil { favourites.rows().size == 3 }
        // The typed name shows as the third row's name.
        assertEquals("Donde Lucía", favourites.rows()[2].text(R.id.txt_address_name))
    }

    @Test
    fun removingTheLastSavedAddressEmptiesTheSheetsHomeLabel() {
        // The home entry is inserted on its own thread, since Room refuses main-thread queries by
        // default. The thread is joined, so the entry exists before the app opens.
        val dao = AddressRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).addressDao()
        Thread { dao.insert(Address("address_home", "Parque de la 93", 4.6766, -74.0483, null, null)) }.apply { start() }.join()
        val main = mainMapWithOrigin()
        waitUntil { main.text(R.id.txtAddHome) == "Parque de la 93" }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_address_favorite, 0)
        val favourites = next<FavoriteAddressActivity>()
        waitUntil { favourites.rows()[0].text(R.id.txt_address) == "Parque de la 93" }
        favourites.rows()[0].findViewById<View>(R.id.btn_remove).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnO).performClick()
        // Removing the only saved entry sets the label back to its empty-state text.
        waitUntil { main.text(R.id.txtAddHome) == "Agregar dirección" }
    }

    @Test
    fun anAddressTypedOnTheMapKeepsNoCityOfThePointShownBefore() {
        val main = mainMapWithOrigin(6.2523 to -75.5685)
        // The Medellín origin address, which the map screen shows first.
        val origin = main.text(R.id.txt_address_origen)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_address_favorite, 0)
        next<FavoriteAddressActivity>().findViewById<View>(R.id.add_new_address).performClick()
        val search = next<AutocompleteAddressActivity>()
        search.findViewById<View>(R.id.btn_open_map).performClick()
        // The map screen shows the user's point in Medellín, then the user types a place in Bogotá.
        val select = next<SelectLocationOnMapActivity>()
        waitUntil { select.text(R.id.txtAddress) == origin }
        // Tapping the address opens a typed search; the place picked there is in Bogotá, not
        // Medellín.
        select.findViewById<View>(R.id.container_address).performClick()
        val enter = next<EnterAddressDestination>()
        enter.pickSuggestion("Museo del", "Museo del Oro")
        enter.handBackTo(select)
        select.findViewById<View>(R.id.btnConfirmaOrigen).performClick()
        select.handBackTo(search)
        // The confirm screen gets an empty city rather than Medellín from the point shown before.
        assertEquals("", next<ConfirmLocationActivity>().intent.getStringExtra("city"))
    }
}
