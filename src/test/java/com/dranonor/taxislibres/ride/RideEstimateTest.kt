/*
 * Exercises the fare estimate on the main screen before a ride is requested: tier prices, the
 * route drawn on the map, the cost breakdown screen, and the checks on tier and payment method.
 * Ride.reset prepares each test and Ride.closeAll closes what it opened, and each test opens main
 * for a different phone number. The destination is never typed: chooseDestination takes the
 * request that main started for the destination screen and answers it with address, latitud and
 * longitud extras, then waits until the basic price is filled in.
 */
package com.dranonor.taxislibres.ride

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.descripcionTarifa.DetailCostActivity
import com.dranonor.taxislibres.enteremail.SelectEmailActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.ride.Ride.await
import com.dranonor.taxislibres.ride.Ride.text
import com.dranonor.taxislibres.service.ServiceJobService
import com.dranonor.taxislibres.utils.ViewSelectTypeService
import com.dranonor.taxislibres.waitUntil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Fare estimate and payment choice before a ride is requested. */
@RunWith(RobolectricTestRunner::class)
class RideEstimateTest {

    @Before
    fun setUp() = Ride.reset()

    @After
    fun tearDown() = Ride.closeAll()

    /** Picks a destination on the enter-destination screen, as its result hands it back. */
    private fun chooseDestination(act: MainCreateServiceActivity, address: String = "Calle 72 # 10-34",
                                  lat: Double = 4.6560, lon: Double = -74.0560) {
        // The click starts the destination screen for a result; the request is read from the
        // shadow instead of being launched.
        act.findViewById<View>(R.id.layout_address_destination).performClick()
        val request = shadowOf(act).nextStartedActivityForResult
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("address", address).putExtra("latitud", lat).putExtra("longitud", lon))
        // The estimate arrives asynchronously, and a filled basic price shows it has been applied.
        await { basicPrice(act).isNotEmpty() }
    }

    /** The map's routes once the markers' delayed redraw has run; each is its last point. */
    private fun routesAfterRedraw(map: GoogleMap): List<LatLng> {
        // The markers redraw after a delay; idling the main looper for one second runs it before
        // the routes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { map.getPolylinesForRun().isNotEmpty() }
        // Each route is reduced to its last point so it can be compared with the chosen
        // destination.
        return map.getPolylinesForRun().map { it.points.last() }
    }

    private fun basicPrice(act: Activity) =
        act.findViewById<View>(R.id.btn_basico).findViewById<TextView>(R.id.txt_title_cost).text.toString()

    /**
     * Keeps only the digits, so "$ 12.500" and "12500" compare as equal.
     */
    private fun digits(s: CharSequence) = s.filter { it.isDigit() }.toString()

    private fun lastDialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun estimateShowsPricesRouteAndBreakdown() {
        val act = Ride.openMain("3005550505")
        var map: GoogleMap? = null
        (act.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        chooseDestination(act)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.btn_lujo).visibility)
        assertEquals(1, routesAfterRedraw(map!!).size)
        // A second destination must replace the first route, not add to it.
        chooseDestination(act, "Avenida Boyacá # 80-94", 4.6946, -74.0862)
        // The estimate's route is drawn before the markers' delayed redraw clears the map.
        waitUntil { map!!.getPolylinesForRun().any { Math.abs(it.points.last().latitude - 4.6946) < 0.001 } }
        val ends = routesAfterRedraw(map!!)
        assertEquals(1, ends.size)
        // A tolerance of 0.001 degrees allows for rounding of the route's end point.
        assertEquals(4.6946, ends[0].latitude, 0.001)
        val basic = digits(basicPrice(act))
        // The total shown for the request must equal the basic tier's price.
        assertEquals(basic, digits(act.findViewById<View>(R.id.view_total_cost).findViewById<TextView>(R.id.cost_service).text))

        act.findViewById<View>(R.id.btn_desglose_tarifa).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(DetailCostActivity::class.java.name, next.component!!.className)
        val detail = Robolectric.buildActivity(DetailCostActivity::class.java, next).setup().get()
        // The breakdown screen must show the same total that the main screen showed.
        assertEquals(basic, digits(text(detail, R.id.txt_valor_total_detalle)))
        assertTrue(detail.supportFragmentManager.findFragmentById(R.id.fragment_tipo_servicio) != null)
    }

    @Test
    fun anEstimateWithoutTheChosenTierFallsBackToBasic() {
        val act = Ride.openMain("3005550612")
        chooseDestination(act)
        act.findViewById<View>(R.id.btn_lujo).performClick()
        val types = act.findViewById<ViewSelectTypeService>(R.id.types_service)
        // A copy of the last estimate without the luxury tier; the selected luxury tier must fall
        // back to NORMAL.
        types.updateViewByEstCost(types.respCost.copy(lujo = null))
        assertEquals("NORMAL", types.typeService)
    }

    @Test
    fun luxuryPaidInCashIsRefused() {
        val act = Ride.openMain("3005550606")
        chooseDestination(act)
        act.findViewById<View>(R.id.btn_lujo).performClick()
        act.findViewById<View>(R.id.view_bottom_sheet_request_service)
            .findViewById<View>(R.id.btn_request_service).performClick()
        // Luxury with cash is refused on the main screen before any request is sent, and a message
        // explains why.
        assertTrue(lastDialogMessage().startsWith("Para solicitar un servicio de lujo"))
    }
    @Test
    fun digitalPaymentWithoutEmailLeadsToEmailScreen() {
        val act = Ride.openMain("3005550909")
        chooseDestination(act)
        act.findViewById<View>(R.id.btnCreditCard).performClick()
        // btnO confirms the prompt; a rider with no email is then sent to the email screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnO).performClick()
        assertEquals(SelectEmailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Voucher payment follows the same path as the credit card.
        act.findViewById<View>(R.id.btnVoucher).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnO).performClick()
        assertEquals(SelectEmailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}
