/*
 * Runs whole ride flows on MainCreateServiceActivity under Robolectric against Backend.server,
 * starting from Ride.openMain's stored session and device location. Each flow sets the backend
 * time scale so simulated ride states pass slowly or quickly. It then polls with Ride.await until
 * the stored Room row, a bottom sheet state, a dialog or a started activity shows the expected
 * step. The tip screen, the cash service builder and the push receivers are also checked on their
 * own, without a ride.
 */
package com.dranonor.taxislibres.ride

import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.LinearLayout
import android.widget.RatingBar
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.chat.ChatActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.CreateService
import com.dranonor.taxislibres.otraPropina.OtraPropinaActivity
import com.dranonor.taxislibres.psqtracking.createpqs.IncidenceSelectionActivity
import com.dranonor.taxislibres.ride.Ride.await
import com.dranonor.taxislibres.ride.Ride.stored
import com.dranonor.taxislibres.ride.Ride.text
import com.dranonor.taxislibres.service.ServiceJobService
import com.dranonor.taxislibres.tip.TipActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.push.HmsMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** Ride jobs on the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RideTest {

    @Before
    fun setUp() = Ride.reset()

    @After
    fun tearDown() = Ride.closeAll()

    /**
     * Reads the stored ride on a joined worker thread, since Room rejects queries on the main
     * thread where the test runs.
     */
    private fun row() = arrayOfNulls<com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd>(1)
        .also { r -> thread { r[0] = stored() }.join() }[0]

    /**
     * Current state of the BottomSheetBehavior on the LinearLayout with this id, compared against
     * its STATE_ constants.
     */
    private fun sheet(act: android.app.Activity, id: Int) =
        BottomSheetBehavior.from(act.findViewById<LinearLayout>(id)).state

    @Test
    fun requestThenCancelWhileSearching() {
        // At 1.0 the ride stays in its searching state long enough to cancel it.
        Backend.server.setTimeScale(1.0)
        val act = Ride.openMain("3005550101")
        Ride.requestTaximeter(act)
        await { row()?.estado == "NUEVO" && Ride.searchingDialog() != null }
        val searching = Ride.searchingDialog()!!
        searching.findViewById<View>(R.id.btn_cancel_service).performClick()
        await(30_000) { row() == null }
        assertFalse(searching.isShowing)
        // With the ride gone, the driver sheet is hidden rather than left expanded.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(act, R.id.bottom_sheet_driver_service))
    }

    @Test
    fun trackDriverRateAndSecondRideIsObserved() {
        // At 0.05 each nominal duration takes a twentieth of its length, so a nominal 60 s lasts 3
        // s of wall time.
        Backend.server.setTimeScale(0.05)
        val act = Ride.openMain("3005550202")
        var map: GoogleMap? = null
        (act.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        Ride.requestTaximeter(act)
        await(90_000) { sheet(act, R.id.bottom_sheet_driver_service) == BottomSheetBehavior.STATE_EXPANDED }
        val ride = row()!!
        assertEquals("CONFIRMADO", ride.estado)
        assertEquals("${ride.placaAutomovilAsignado} - ${ride.marcaAutomovilAsignado}", text(act, R.id.plateAndBrand))
        // Only the first name is shown, with its first letter upper-cased: a stored ANA ROJAS is
        // expected as a text starting with Ana.
        assertTrue(text(act, R.id.nameDriver).startsWith(ride.nombreConductorAsignado!!.split(" ")[0].lowercase().replaceFirstChar { it.uppercase() }))
        // The service code is zero-padded to two digits, so 7 shows as 07 and 123 stays 123.
        assertEquals(ride.codigoServicio!!.toString().padStart(2, '0'), text(act, R.id.service_code))
        // The driver's position polls draw the taxi and its ETA route to the pickup.
        await { map!!.getPolylinesForRun().isNotEmpty() }

        // At 0.002 durations shrink 500 times, letting the ride run to its end within the wait.
        Backend.server.setTimeScale(0.002)
        await(60_000) { sheet(act, R.id.bottom_sheet_rate_service) == BottomSheetBehavior.STATE_EXPANDED }
        val done = row()!!
        assertEquals("CUMPLIDO", done.estado)
        assertNull(done.calificacionServicio)
        // Setting the rating alone is expected to send it; no button is pressed.
        act.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        await { row()?.calificacionServicio == 5 }
        // Five condition-free rounds give the sheet time to hide after the rating is saved.
        repeat(5) { await { true } }
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(act, R.id.bottom_sheet_rate_service))

        // A second ride replaces the finished one: it is observed (searching) and polled to its end.
        Ride.requestTaximeter(act)
        // A different id in NUEVO shows the new request replaced the finished row instead of
        // reusing it.
        await { row()?.let { it.id != done.id && it.estado == "NUEVO" } == true }
        await { Ride.searchingDialog() != null }
        // Reaching the rate sheet again shows the second ride was also followed to its end.
        await(60_000) { sheet(act, R.id.bottom_sheet_rate_service) == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals("CUMPLIDO", row()!!.estado)
    }

    @Test
    fun chatShareAndCancelWithReasonAfterAssignment() {
        Backend.server.setTimeScale(0.05)
        val act = Ride.openMain("3005550707")
        Ride.requestTaximeter(act)
        await(90_000) { sheet(act, R.id.bottom_sheet_driver_service) == BottomSheetBehavior.STATE_EXPANDED }
        // nextStartedActivity consumes the chat start, so the share check below reads the next
        // started activity.
        act.findViewById<View>(R.id.btn_sms).performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        act.findViewById<View>(R.id.btn_share).performClick()
        // Sharing starts a chooser whose EXTRA_INTENT carries the share intent itself.
        val share = shadowOf(act).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains(row()!!.placaAutomovilAsignado!!))

        act.findViewById<View>(R.id.bottom_sheet_driver_service).findViewById<View>(R.id.btn_cancel_service).performClick()
        // Cancelling after assignment asks for a reason in a dialog listing them.
        val reasons = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.motivos_cancelado)
        reasons.performItemClick(null, 0, 0)
        await(30_000) { row() == null }
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(act, R.id.bottom_sheet_driver_service))
    }

    @Test
    fun abandonedRideOffersTipThenRequestsAgainOrDrops() {
        // At 0.002 each search ends quickly without a taxi; the 40 s waits below allow for each
        // abandoned search.
        Backend.server.setTimeScale(0.002)
        // Far north in Bogotá: no taxi within reach, so the search is abandoned.
        val act = Ride.openMain("3005550808", 4.775, -74.04)
        Ride.requestTaximeter(act)
        // Waits until the next activity started for result is TipActivity, then consumes it so the
        // next call waits for a fresh one.
        fun tipScreen(): android.content.Intent {
            await(40_000) { shadowOf(act).peekNextStartedActivityForResult()?.intent?.component?.className == TipActivity::class.java.name }
            return shadowOf(act).nextStartedActivityForResult.intent
        }
        await { row() != null }
        val first = row()!!.id
        // Asking again with a 2000 tip should store a new ride carrying that tip.
        shadowOf(act).receiveResult(tipScreen(), TipActivity.RESULT_CODE_REQUEST_AGAIN,
            android.content.Intent().putExtra(TipActivity.EXTRA_OUT_TIP, 2000.0))
        await { row()?.let { it.id != first && it.propina == 2000.0 } == true }
        // Declining after the second abandoned search leaves no stored ride.
        shadowOf(act).receiveResult(tipScreen(), TipActivity.RESULT_CODE_NOT_REQUEST, android.content.Intent())
        await { row() == null }
    }

    @Test
    fun driverCancelOffersToSearchAgain() {
        Backend.server.setTimeScale(1.0)
        val act = Ride.openMain("3005551010")
        Ride.requestTaximeter(act)
        await { row()?.estado == "NUEVO" && Ride.searchingDialog() != null }
        val first = row()!!.id!!
        // The ride is cancelled on the driver's side.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(Backend.server.baseUrl() + "tl/cancelarServicioUsuario")
            .post("""{"id":$first,"motivoRechazo":"Conductor|Vehiculo varado"}""".toRequestBody("application/json".toMediaType())).build())
            .execute().close()
        // The app shows this message once it sees the ride cancelled from the driver's side.
        await(30_000) {
            ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(R.id.txtMessage)?.text == "El conductor tuvo un problema"
        }
        // Accepting the offer requests a new ride, seen as a different id in NUEVO.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnO).performClick()
        await { row()?.let { it.id != first && it.estado == "NUEVO" } == true }
    }

    @Test
    fun lowScoreAsksReasonAndOpensIncidentReport() {
        Backend.server.setTimeScale(0.002)
        val act = Ride.openMain("3005550303")
        Ride.requestTaximeter(act)
        await(60_000) { sheet(act, R.id.bottom_sheet_rate_service) == BottomSheetBehavior.STATE_EXPANDED }
        act.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.type_message_cancel).visibility)
        act.findViewById<View>(R.id.btn_positive).performClick()
        // Confirming without a reason leaves the stored rating empty.
        assertNull(row()?.calificacionServicio) // no reason chosen yet: nothing is sent
        // Choosing btn_limpieza as the reason lets the second confirm send the score and open the
        // incident report.
        act.findViewById<View>(R.id.btn_limpieza).performClick()
        act.findViewById<View>(R.id.btn_positive).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(IncidenceSelectionActivity::class.java.name, next.component!!.className)
        await { row()?.calificacionServicio == 2 }
    }

    @Test
    fun tipScreenTakesCustomTipAndRequestsAgain() {
        // The tip screen is opened on its own with a service cost of 12000.
        val tip = Robolectric.buildActivity(TipActivity::class.java,
            android.content.Intent(Ride.app, TipActivity::class.java).putExtra("cost_total_service", 12000.0)).setup().get()
        tip.findViewById<View>(R.id.btn_other_tip).performClick()
        val started = shadowOf(tip).nextStartedActivityForResult
        assertEquals(OtraPropinaActivity::class.java.name, started.intent.component!!.className)
        val other = Robolectric.buildActivity(OtraPropinaActivity::class.java, started.intent).setup().get()
        other.findViewById<View>(R.id.btn_check).performClick()
        assertEquals("Por favor escribe un valor", ShadowToast.getTextOfLatestToast())
        assertFalse(other.isFinishing)
        other.findViewById<EditText>(R.id.edit_tip).setText("8500")
        other.findViewById<View>(R.id.btn_check).performClick()
        assertTrue(other.isFinishing)
        // The other screen's result is fed back to the tip screen, as Android does on return.
        shadowOf(tip).receiveResult(started.intent, shadowOf(other).resultCode, shadowOf(other).resultIntent)
        // The total is the cost plus the custom tip, 12000 + 8500 = 20500, compared on digits only
        // so separators do not matter.
        assertTrue(text(tip, R.id.cost_service).filter { it.isDigit() } == "20500")
        tip.findViewById<View>(R.id.btn_request_service).performClick()
        assertEquals(TipActivity.RESULT_CODE_REQUEST_AGAIN, shadowOf(tip).resultCode)
        assertEquals(8500.0, shadowOf(tip).resultIntent.getDoubleExtra(TipActivity.EXTRA_OUT_TIP, 0.0), 0.0)
        // That ride finds no taxi either: the screen opens again with the custom tip chosen.
        TipActivity.onStartActivity(tip, 8500.0, 12000.0)
        val again = Robolectric.buildActivity(TipActivity::class.java, shadowOf(tip).nextStartedActivityForResult.intent).setup().get()
        assertEquals("20500", text(again, R.id.cost_service).filter { it.isDigit() })
        again.findViewById<View>(R.id.btn_request_service).performClick()
        assertEquals(8500.0, shadowOf(again).resultIntent.getDoubleExtra(TipActivity.EXTRA_OUT_TIP, 0.0), 0.0)
    }

    @Test
    fun cashRideOfAUserWithAShortPhoneGetsACode() {
        Aplicacion.usuarioK = com.google.gson.Gson().fromJson("""{"usuario":{"nombre":"Ana Rojas","celular":"7"}}""",
            com.dranonor.taxislibres.model.login.ResponseLogin::class.java)
        val service = CreateService().apply { paymenMethod("EFECTIVO") }.getServiceCreate()
        // Even from a one-digit phone the cash service gets a two-character procesoJBPM.
        assertEquals(2, service.procesoJBPM.length)
    }

    @Test
    fun unreadableChatMessageInBackgroundNotifiesNothing() {
        Aplicacion.setmFirsPlane(false)
        Aplicacion.setMensajesChat(arrayListOf())
        // A nuevoMensaje push whose payload has no message fields must post no notification.
        FirebaseMessaging.deliverMessageForRun(Ride.app, "fcm", mapOf("action" to "nuevoMensaje", "payload" to "{}"))
        assertTrue(shadowOf(Ride.app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun pushMessagesNotifyInBackgroundAndReachTheScreen() {
        Backend.server.setTimeScale(1.0)
        val controller = Robolectric.buildActivity(com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity::class.java)
        // Backend.server is read first, as in Ride.openMain, and the session and location are
        // stored before setup runs onCreate.
        Backend.server; com.dranonor.taxislibres.storeSession("3005550404", "Ana Rojas"); com.dranonor.taxislibres.placeDevice()
        controller.setup()
        val manager = Ride.app.getSystemService(NotificationManager::class.java)
        FirebaseMessaging.deliverMessageForRun(Ride.app, "fcm", mapOf("action" to "nuevoMensaje",
            "payload" to """{"id":9,"mensaje":"Ya voy","fechaCreacion":1700000000000}"""))
        await { true }
        assertEquals("Ya voy", Aplicacion.getMensajesChat()!!.last().mensaje)
        assertTrue(shadowOf(manager).allNotifications.isEmpty()) // in front: no system notification

        // Pausing takes the screen out of the foreground, so the next push posts a system
        // notification.
        controller.pause()
        HmsMessaging.deliverMessageForRun(Ride.app, "hms", mapOf("action" to "servicioCancelado"))
        await { shadowOf(manager).allNotifications.isNotEmpty() }
        val posted = shadowOf(manager).allNotifications.last()
        assertEquals("Taxi cancelado", shadowOf(posted).contentTitle)
        val channel = manager.getNotificationChannel(posted.channelId)
        // The notification's channel plays the app's raw cancel sound, addressed as an
        // android.resource URI.
        assertEquals("android.resource://${Ride.app.packageName}/${R.raw.sound_cancelled}", channel.sound.toString())
    }
}

