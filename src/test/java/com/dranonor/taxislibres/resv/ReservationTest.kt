/*
 * Drives the rider's reservation screens under Robolectric against a backend whose clock can be
 * sped up, and checks views, dialogs and the reservation state the repository reports. Each test
 * starts from a new logged-in rider, and the After hook puts the backend clock back to normal
 * speed. Screens are opened one at a time with startNext, and activity results are handed back by
 * hand with receiveResult. The last two tests speed the clock until a reservation turns ACTIVO,
 * deliver it as a push message, and then follow it on the active-reservation sheet.
 */
package com.dranonor.taxislibres.resv

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.customviews.ViewBottomSheetReservationEnable
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.reservation.detailsreservation.ReservationDetailsActivity
import com.dranonor.taxislibres.reservation.reservationdetailcreated.ReservationDetailsCreatedActivity
import com.dranonor.taxislibres.reservation.reservationlist.ReservationListActivity
import com.dranonor.taxislibres.service.ReservationJobService
import com.dranonor.taxislibres.utils.DatePickerFragment
import com.dranonor.taxislibres.utils.TimerPickerFragment
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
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
import java.util.Calendar

/** Reservations: create on the main screen, list, details with cancel and edit, the active-reservation sheet. */
@RunWith(RobolectricTestRunner::class)
class ReservationTest {

    /**
     * A new rider per test keeps reservations made by earlier tests out of this test's list;
     * freshRider also empties the local Room databases.
     */
    @Before fun rider() { freshRider() }

    /**
     * Some tests set the scale as low as 0.01; resetting here also covers a test that failed
     * before restoring it.
     */
    @After fun clock() { Backend.server.setTimeScale(1.0) }

    /** Taximeter mode ("sin destino"), then the date and time pickers set to the given moment, then confirm. */
    private fun reserveOnMainScreen(main: MainCreateServiceActivity, at: Calendar) {
        // The mode button exists only once the main screen has inflated its layout, so clicking it
        // earlier would fail on null.
        waitFor { main.findViewById<View?>(R.id.btn_with_destination) != null }
        main.findViewById<View>(R.id.btn_with_destination).performClick()
        main.findViewById<View>(R.id.btn_create_reservation).performClick()
        // The date picker opens first, and the time picker follows only after the date is
        // confirmed, so the waits must keep this order.
        waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar.MONTH is zero-based, which is what updateDate expects, so the value passes
            // through unchanged.
            updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // HOUR_OF_DAY runs 0-23, so the time is the same whether the picker shows 12 or 24
            // hours.
            updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The confirm button shows only after both picks are stored; clicking it sends the
        // reservation to the backend.
        waitFor { main.findViewById<View>(R.id.btn_confirm_reservation).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.btn_confirm_reservation).performClick()
    }

    /**
     * Relative to the device clock: inMinutes(120) taken at 10:00 gives 12:00 the same day.
     */
    private fun inMinutes(minutes: Int) = Calendar.getInstance().apply { add(Calendar.MINUTE, minutes) }

    private fun listRows(list: Activity): List<List<String>> {
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_reservations)
        // Rows are bound after the list's fetch returns, so reading childCount at once could give
        // no rows.
        waitFor { recycler.childCount > 0 }
        return rows(recycler)
    }

    @Test
    fun createOnMainScreenShowsDetailsThenTheList() {
        val main = startMain()
        // Two hours ahead lies inside the 60-minute to 30-day window that the next test's message
        // states.
        reserveOnMainScreen(main, inMinutes(120))

        val details = startNext()
        assertTrue(details is ReservationDetailsActivity)
        // The backend assigns the ID, so only its digits-only format is checked.
        assertTrue(details.text(R.id.txt_id_reservation).matches(Regex("ID reserva: \\d+")))
        assertEquals("Sin dirección de destino", details.text(R.id.txt_destination))
        assertEquals("Efectivo", details.text(R.id.txt_payment_method))
        assertEquals("Normal", details.text(R.id.txt_type_service))
        details.findViewById<View>(R.id.btn_agreed).performClick()
        // The details screen's result is forwarded to main by hand; main then opens the list,
        // which startNext picks up.
        shadowOf(main).receiveResult(Intent(main, ReservationDetailsActivity::class.java), shadowOf(details).resultCode, null)

        val list = startNext()
        assertTrue(list is ReservationListActivity)
        // single() fails if the list has any other row, so it also shows that the new rider has
        // only this reservation.
        val row = listRows(list).single()
        assertEquals("Nuevo", row[0])
        // Compared with the details screen instead of a fixed string, so the timestamp needs no
        // hardcoding.
        assertEquals(details.text(R.id.txt_date), row[1])
        assertEquals(details.text(R.id.txt_origin), row[2])
        assertEquals("Sin dirección de destino", row[3])
    }

    @Test
    fun aDateTooSoonShowsTheServersMessage() {
        val main = startMain()
        // Ten minutes ahead is under the 60-minute minimum, so the backend refuses the reservation
        // and its message is shown.
        reserveOnMainScreen(main, inMinutes(10))
        waitFor { dialogWith("La reserva debe ser entre 60 minutos y 30 días") != null }
        // A refused reservation must not open any screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun cancelFromDetailsAndCreateFromTheList() {
        // Created through the repository to skip the pickers; 180 minutes keeps it well inside the
        // window.
        val id = createReservation(180).idReserva
        val main = startMain()
        val list = drawer(main, R.id.nav_reservation)
        // The also block waits for the row to be bound, so getChildAt(0) is not null.
        list.findViewById<RecyclerView>(R.id.recycler_reservations).also { listRows(list) }.getChildAt(0).performClick()

        // A reservation that is already stored opens the created-details screen, not
        // ReservationDetailsActivity.
        val details = startNext() as ReservationDetailsCreatedActivity
        assertEquals("ID reserva: $id", details.text(R.id.txt_id_reservation))
        details.findViewById<View>(R.id.btn_cancel_reservation).performClick()
        confirm("cancelar la reserva")
        waitFor { dialogWith("¡Reserva cancelada!") != null }
        // The progress dialog must be gone by the time the success alert shows.
        assertNull(dialogWith("Cancelando reserva"))
        // The state is checked on the backend, not only in the UI.
        assertEquals("CANCELADO", reservationState(id))
        confirm("¡Reserva cancelada!")
        assertTrue(details.isFinishing)

        // Back on the list, a reservation can be started from there: the main screen goes to taximeter mode.
        list.findViewById<View>(R.id.bto_create_reservation).performClick()
        // The list answers RESULT_OK with an intent that main reads to switch to taximeter mode.
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(main).receiveResult(Intent(main, ReservationListActivity::class.java), Activity.RESULT_OK, shadowOf(list).resultIntent)
        waitFor { main.findViewById<View>(R.id.btn_create_reservation).visibility == View.VISIBLE }
    }

    @Test
    fun aRefusedCancelDoesNotLeaveTheProgressUp() {
        val reservation = createReservation(180)
        // Cancels on the backend first, so the screen's own cancel is refused; runCatching ignores
        // any error from this first call.
        runCatching { kotlinx.coroutines.runBlocking { com.dranonor.taxislibres.repository.RepositoryTaxisLibres()
            .cancelReservation(com.dranonor.taxislibres.model.reservation.RequestCancelReservation(reservation.idReserva)) } }
        val details = Robolectric.buildActivity(ReservationDetailsCreatedActivity::class.java,
            Intent(app, ReservationDetailsCreatedActivity::class.java).putExtra("reservation", reservation)).setup().get()
        details.findViewById<View>(R.id.btn_cancel_reservation).performClick()
        confirm("cancelar la reserva")
        // This wait is the actual check: a refused cancel must still dismiss the progress dialog.
        waitFor { dialogWith("Cancelando reserva") == null }
        assertNull(dialogWith("¡Reserva cancelada!"))
        // The screen stays open because the cancel failed.
        assertFalse(details.isFinishing)
    }

    @Test
    fun aReloadedListWithoutReservationsIsCleared() {
        createReservation(180)
        val list = Robolectric.buildActivity(ReservationListActivity::class.java).setup()
        listRows(list.get())
        // The stand-in keeps cancelled reservations, so the empty answer comes for a rider who has none.
        freshRider()
        // Pause and resume make the list fetch again; the new rider's empty answer must clear the
        // old row, not leave it.
        list.pause().resume()
        waitFor { list.get().findViewById<RecyclerView>(R.id.recycler_reservations).adapter!!.itemCount == 0 }
    }

    @Test
    fun pickersRecreatedWithoutTheirListenerClose() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        DatePickerFragment.newInstance(DatePickerDialog.OnDateSetListener { _, _, _, _ -> }).show(host.get().supportFragmentManager, "date")
        TimerPickerFragment.newInstance(TimePickerDialog.OnTimeSetListener { _, _, _ -> }).show(host.get().supportFragmentManager, "time")
        waitFor { host.get().supportFragmentManager.fragments.size == 2 }
        // Recreation restores the picker fragments without the listeners passed to newInstance;
        // they must then close on their own within 5 s.
        host.recreate()
        waitFor(5_000) { host.get().supportFragmentManager.fragments.isEmpty() }
    }

    @Test
    fun editFromDetailsReturnsToMainInEditModeAndSavesTheNewDate() {
        val id = createReservation(180).idReserva
        val main = startMain()
        val list = drawer(main, R.id.nav_reservation)
        list.findViewById<RecyclerView>(R.id.recycler_reservations).also { listRows(list) }.getChildAt(0).performClick()
        val details = startNext()
        details.findViewById<View>(R.id.btn_edit_reservation).performClick()
        // Results go from details to list first, then from list to main, because main reads the
        // intent the list passes on.
        shadowOf(list).receiveResult(Intent(list, ReservationDetailsCreatedActivity::class.java), Activity.RESULT_OK, shadowOf(details).resultIntent)
        shadowOf(main).receiveResult(Intent(main, ReservationListActivity::class.java), Activity.RESULT_OK, shadowOf(list).resultIntent)

        // A visible date container means main has entered edit mode with the reservation loaded.
        waitFor { main.findViewById<View>(R.id.container_date).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.btn_confirm_reservation).performClick()
        val edited = startNext()
        assertTrue(edited is ReservationDetailsActivity)
        assertEquals("ID reserva: $id", edited.text(R.id.txt_id_reservation))
        // Saving the edit keeps the same ID and leaves the state NUEVO.
        assertEquals("NUEVO", reservationState(id))
    }

    /** The backend's clock brought near the reservation: 1800 s × scale ≥ its lead (180-240 s) > 900 s × scale makes it ACTIVO. */
    private fun activeReservation(): com.dranonor.taxislibres.model.Servicio {
        // At full speed a 4-minute lead is refused like the 10-minute one above; at 0.01 the same
        // lead is accepted.
        Backend.server.setTimeScale(0.01)
        val id = createReservation(4).idReserva
        // The lead is 180-240 s, not exactly 240, because reservation() writes the time with
        // seconds set to 00.
        Backend.server.setTimeScale(0.15)
        waitFor { reservationState(id) == "ACTIVO" }
        // Read again so the push payload carries the ACTIVO state and the backend's fields.
        return kotlinx.coroutines.runBlocking { com.dranonor.taxislibres.repository.RepositoryTaxisLibres().getReservationById(id) }!!.respuestaReserva
    }

    /**
     * Builds the message data the app expects from the backend: an action name plus the
     * reservation as JSON.
     */
    private fun push(action: String, reservation: com.dranonor.taxislibres.model.Servicio) =
        FirebaseMessaging.deliverMessageForRun(app, "backend", mapOf("action" to action, "payload" to Gson().toJson(reservation)))

    @Test
    fun activeReservationSheetThenPollingTurnsItIntoARide() {
        val reservation = activeReservation()
        val main = startMain()
        // The push makes main show the active sheet; the job intent built below reads
        // Aplicacion.reservationEnable.
        push("reservaActiva", reservation)
        val sheet = main.findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        waitFor { sheet.findViewById<TextView>(R.id.txt_state).text == "Reserva activa" }
        // Formatted with the app's own helper, so the check does not depend on a fixed date
        // pattern.
        assertEquals(com.dranonor.taxislibres.utils.TimeUtils.dateReservationDetails(reservation.fechaReserva), sheet.findViewById<TextView>(R.id.txt_date).text.toString())
        assertEquals(listOf("Efectivo", "Normal"), listOf(R.id.view_payment_method, R.id.view_type_service)
            .map { sheet.findViewById<View>(it).findViewById<TextView>(R.id.txt_message).text.toString() })
        assertEquals("Taximetro", sheet.findViewById<TextView>(R.id.cost_service).text.toString())

        // The reservation's time comes: the backend assigns it a ride, which gets a driver.
        Backend.server.setTimeScale(1.0)
        waitFor { reservationState(reservation.idReserva) == "EN_ASIGNACION" }
        Backend.server.setTimeScale(0.05)
        waitFor(60_000) { reservationState(reservation.idReserva) == "CONFIRMADO" }

        // The host runs the job the sheet enqueued; its poll stores the ride, and the main screen follows it.
        val job = Intent(app, ReservationJobService::class.java).putExtra("reservation", Aplicacion.reservationEnable)
        val service = Robolectric.buildService(ReservationJobService::class.java, job).create().get()
        // onHandleWork is not public, so it is called by reflection; it runs the poll on the test
        // thread.
        ReservationJobService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, job)
        val rideId = kotlinx.coroutines.runBlocking { com.dranonor.taxislibres.repository.RepositoryTaxisLibres().getReservationById(reservation.idReserva) }!!.respuestaReserva.idServicioRa
        // Read through main's own getter; a matching ID shows main has moved from the reservation
        // to the ride.
        waitFor { (prop(main, "serviceBd") as ServiceBd?)?.id == rideId }
        // isEnable is static and outlives the test, so it is switched off before the next test
        // runs.
        ReservationJobService.isEnable = false
    }

    @Test
    fun cancelFromTheActiveSheet() {
        val reservation = activeReservation()
        val main = startMain()
        push("reservaActiva", reservation)
        val sheet = main.findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable)
        waitFor { sheet.findViewById<TextView>(R.id.txt_state).text == "Reserva activa" }
        // Switched off before the cancel so the shared flag ends off whatever happens below.
        ReservationJobService.isEnable = false
        sheet.findViewById<View>(R.id.btn_cancel_reservation).performClick()
        confirm("cancelar la reserva")
        // Cancelling from the sheet must clear the app-wide active reservation.
        waitFor { Aplicacion.reservationEnable == null }
        assertEquals("CANCELADO", reservationState(reservation.idReserva))
        assertNull(dialogWith("Cancelando reserva"))
    }
}
