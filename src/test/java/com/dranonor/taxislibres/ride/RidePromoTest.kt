/*
 * Drives the main ride screen under Robolectric to check how a promo code follows a ride.
 * rideWithCode seeds a user, a validated card and a bond, then picks a destination, the card and
 * the code through their own screens. Each picked result is handed back to the main screen. Each
 * test then requests the ride and polls with Ride.await until the stored Room row and the user's
 * bond list show the expected state.
 */
package com.dranonor.taxislibres.ride

import android.view.View
import android.widget.TextView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.creditcard.listcard.ListCardActivitykt
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.map.chooseDestination
import com.dranonor.taxislibres.payment.awaitDialog
import com.dranonor.taxislibres.payment.deliverResult
import com.dranonor.taxislibres.payment.dialogClick
import com.dranonor.taxislibres.payment.launch
import com.dranonor.taxislibres.payment.repo
import com.dranonor.taxislibres.payment.rowsOf
import com.dranonor.taxislibres.payment.started
import com.dranonor.taxislibres.payment.userWithEmail
import com.dranonor.taxislibres.payment.validatedCard
import com.dranonor.taxislibres.placeDevice
import com.dranonor.taxislibres.promocode.CodePromoActivity
import com.dranonor.taxislibres.ride.Ride.await
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import kotlin.concurrent.thread

/** A promo code on a ride: picked, validated, reserved while the ride runs, released on cancel. */
@RunWith(RobolectricTestRunner::class)
class RidePromoTest {

    /**
     * Holds the controller rideWithCode opened, which Ride.closeAll does not track, so tearDown
     * can pause, stop and destroy it.
     */
    private var main: ActivityController<MainCreateServiceActivity>? = null

    @Before
    fun setUp() = Ride.reset()

    @After
    fun tearDown() {
        // A failure while closing is swallowed so Ride.closeAll still runs afterwards.
        main?.let { runCatching { it.pause().stop().destroy() } }
        Ride.closeAll()
    }

    /**
     * Room rejects queries on the main thread, where the test body runs, so the read runs on a
     * short-lived thread that join waits for; null means no ride is stored.
     */
    private fun row() = arrayOfNulls<com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd>(1)
        .also { r -> thread { r[0] = Ride.stored() }.join() }[0]

    /**
     * Codes the user still has available; the !! fails the test if the call returns null.
     */
    private fun listed(phone: String) = runBlocking { repo.requestGetBondList(phone) }!!.map { it.codigoPromoAsignado }

    /** A user with a validated card and [code] on the main map at [at], with a destination, card and code picked. */
    private fun rideWithCode(phone: String, code: String, at: Pair<Double, Double>, query: String, place: String): MainCreateServiceActivity {
        val id = userWithEmail(phone)
        validatedCard(id, "4111111111111111")
        runBlocking { repo.requestAddBond(code, phone, "ROBOLECTRIC", "15") }
        placeDevice(at.first, at.second)
        val act = Robolectric.buildActivity(MainCreateServiceActivity::class.java).also { main = it }.setup().get()
        // Choosing a destination waits until the origin address is resolved.
        await { Ride.text(act, R.id.txt_address_origen).isNotEmpty() }
        act.chooseDestination(query, place)
        // A price on the basic cost tile means the fare is estimated, so a card and a code can be
        // picked.
        await { act.findViewById<View>(R.id.btn_basico).findViewById<TextView>(R.id.txt_title_cost).text.isNotEmpty() }

        act.findViewById<View>(R.id.btnCreditCard).performClick()
        val cards = started(ListCardActivitykt::class.java)
        val list = launch(ListCardActivitykt::class.java, cards)
        rowsOf(list.findViewById(R.id.recyclerCreditCard), 1)[0].performClick()
        deliverResult(list, act, cards)

        act.findViewById<View>(R.id.container_bond).performClick()
        val codes = started(CodePromoActivity::class.java)
        val promo = launch(CodePromoActivity::class.java, codes)
        rowsOf(promo.findViewById(R.id.recycler_bonds), 1)[0].performClick()
        // The result is handed back only once the code screen is finishing.
        await { promo.isFinishing }
        deliverResult(promo, act, codes)
        return act
    }

    private fun request(act: MainCreateServiceActivity) = act.findViewById<View>(R.id.view_bottom_sheet_request_service)
        .findViewById<View>(R.id.btn_request_service).performClick()

    @Test
    fun codeIsReservedWhileTheRideRunsAndReleasedOnCancel() {
        com.dranonor.taxislibres.Backend.server.setTimeScale(1.0)
        val act = rideWithCode("3005551111", "BIENVENIDO5000", 4.6097 to -74.0817, "Museo del", "Museo del Oro")
        // The picked code shows its amount on the main screen, with a dot grouping thousands.
        assertTrue(act.findViewById<TextView>(R.id.txt_bond_cost).text.contains("5.000"))
        request(act)
        await { row()?.estado == "NUEVO" && Ride.searchingDialog() != null }
        assertEquals("TARJETA", row()!!.medioPago)
        await { "BIENVENIDO5000" !in listed("3005551111") } // held (ENCURSO) for this ride

        Ride.searchingDialog()!!.findViewById<View>(R.id.btn_cancel_service).performClick()
        // Cancelling waits on a backend round trip, hence the longer timeout.
        await(30_000) { row() == null }
        await { "BIENVENIDO5000" in listed("3005551111") }
    }

    @Test
    fun anInvalidCodeOffersTheRideWithoutIt() {
        com.dranonor.taxislibres.Backend.server.setTimeScale(1.0)
        // A Bogotá-only code on a pickup in Cali.
        val act = rideWithCode("3005552222", "BOGOTA3000", 3.4530 to -76.5325, "Zoológico", "Zoológico de Cali")
        request(act)
        // The dialog offering to search without the code gives the refusal reason as its first
        // text.
        awaitDialog("¿Buscamos un taxi sin código promo?").let { assertEquals("El código no aplica para este origen", it[0]) }
        dialogClick(R.id.btnO)
        await { row()?.estado == "NUEVO" }
        // The ride went out without the code, so the code's amount is hidden.
        assertEquals(View.GONE, act.findViewById<View>(R.id.txt_bond_cost).visibility)
        // Five condition-free rounds of looper time and job runs leave room for a late hold to
        // show up before the list is checked.
        repeat(5) { await { true } }
        assertEquals(listOf("BOGOTA3000"), listed("3005552222")) // not held by the ride
    }
}
