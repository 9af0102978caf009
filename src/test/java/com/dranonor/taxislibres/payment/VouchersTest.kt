/*
 * Exercises the voucher screen's two tabs: tab one lists a holder's vouchers by document and PIN,
 * and tab two checks a single voucher number with its PIN. A picked voucher finishes the screen
 * with its number as the "numVoucher" result. Tab one keeps the credentials in
 * Aplicacion.dataUserVale, so a later screen shows the list again at once until the user confirms
 * leaving through the fab's dialog. Fragments are reached through the activity's fragment manager
 * after their views exist, and state is checked again after the activity is recreated.
 */
package com.dranonor.taxislibres.payment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.voucher.voucherkt.VoucherActivity
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectionone.SectionListVoucherFragment
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectiontwo.SectionVoucherFragment
import com.dranonor.taxislibres.waitUntil
import com.google.android.material.tabs.TabLayout
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView

/** Corporate vouchers: listed by document and PIN (tab one), validated by number (tab two), picked. */
@RunWith(RobolectricTestRunner::class)
class VouchersTest {

    /**
     * Opens the voucher screen directly with a bare intent.
     */
    private fun voucherScreen() = launch(VoucherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VoucherActivity::class.java))

    /**
     * Waits until a fragment of type T has its view, then returns the view of the first fragment
     * of that type.
     */
    private inline fun <reified T : Fragment> tab(screen: VoucherActivity): View {
        waitUntil { screen.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return screen.supportFragmentManager.fragments.first { it is T }.requireView()
    }

    /** Tab one: the document and PIN typed and sent. */
    private fun listFor(screen: VoucherActivity, document: String, pin: String): View {
        // Credentials go into tab one's fields and are sent with its enter button; the tab's view
        // is returned for row lookups.
        val tab = tab<SectionListVoucherFragment>(screen)
        tab.findViewById<EditText>(R.id.edit_document).setText(document)
        tab.findViewById<EditText>(R.id.edit_passw).setText(pin)
        tab.findViewById<View>(R.id.btn_enter_list_voucher).performClick()
        return tab
    }

    /**
     * Waits for count laid-out rows of the voucher list in the given tab.
     */
    private fun rows(tab: View, count: Int) = rowsOf(tab.findViewById<RecyclerView>(R.id.list_voucher), count)

    /**
     * Waits for the screen to finish, requires RESULT_OK and returns the "numVoucher" extra, with
     * 0 if it is missing.
     */
    private fun picked(screen: Activity): Int {
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent.getIntExtra("numVoucher", 0)
    }

    @Test
    fun paymentSheetListsTheVouchersByDocumentAndPinAndPaysWithOne() {
        userWithEmail("3103000001")
        val map = mapScreen()
        map.findViewById<View>(R.id.btnVoucher).performClick()
        val request = started(VoucherActivity::class.java)
        val screen = launch(VoucherActivity::class.java, request)
        // This document and PIN are expected to give two vouchers.
        val rows = rows(listFor(screen, "1020304050", "1234"), 2)
        // Each row shows company, cost centre and voucher number, in that order.
        assertEquals(listOf("Constructora andina s.a.s.", "Gerencia", "500101"), texts(rows[0]))
        assertEquals("500102", texts(rows[1])[2])
        rows[0].performClick()
        assertEquals(500101, picked(screen))
        deliverResult(screen, map, request)
        // On the map, the payment text becomes the voucher number.
        assertEquals("500101", map.findViewById<TextView>(R.id.txtPaymentMethod).text.toString())
    }

    @Test
    fun credentialsAreKeptForNextTimeUntilTheUserConfirmsLeaving() {
        userWithEmail("3103000002")
        // A successful lookup stores the holder's document in Aplicacion.dataUserVale.
        rows(listFor(voucherScreen(), "79856321", "4321"), 1)
        assertEquals("79856321", Aplicacion.dataUserVale!!.cedula)
        val screen = voucherScreen()
        val tab = tab<SectionListVoucherFragment>(screen)
        // A new screen shows the stored holder's list at once and hides the credential form.
        assertEquals("600201", texts(rows(tab, 1)[0])[2])
        assertEquals(View.GONE, tab.findViewById<View>(R.id.view_credential).visibility)
        screen.findViewById<View>(R.id.fab).performClick()
        awaitDialog("¿Quieres salir de tus vales?")
        // Continuing from the leave dialog keeps the stored credentials.
        dialogClick(R.id.btn_continuar)
        assertEquals("79856321", Aplicacion.dataUserVale!!.cedula)
        screen.findViewById<View>(R.id.fab).performClick()
        awaitDialog("¿Quieres salir de tus vales?")
        // Confirming the exit clears the stored credentials, hides the list and shows the
        // credential form again.
        dialogClick(R.id.btn_exit_app)
        assertNull(Aplicacion.dataUserVale)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.view_credential).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.list_voucher).visibility)
    }

    @Test
    fun wrongPinUnknownDocumentAndAHolderWithoutVouchers() {
        userWithEmail("3103000003")
        // A wrong PIN and an unknown document each get their own dialog, and neither stores
        // credentials.
        listFor(voucherScreen(), "1020304050", "9999")
        awaitDialog("El código de validación del vales es incorrecto")
        listFor(voucherScreen(), "11111111", "1234")
        awaitDialog("El número de documento no está registrado dentro del convenio digital.")
        assertNull(Aplicacion.dataUserVale)
        val screen = voucherScreen()
        // A holder without vouchers still gets one row, whose second text says none are assigned.
        val row = rows(listFor(screen, "52111222", "0000"), 1)[0]
        assertEquals("Sin vales asignados", texts(row)[1])
        // Tapping that row shows a dialog and leaves the screen open.
        row.performClick()
        awaitDialog("Sin vales asignados por el centro costo")
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun afterRotationAFailedLookupIsNotShownAgainAndClosingStillAsks() {
        userWithEmail("3103000005")
        val screen = Robolectric.buildActivity(VoucherActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VoucherActivity::class.java)).setup()
        // A failed lookup's dialog is closed before the activity is recreated.
        listFor(screen.get(), "1020304050", "9999")
        awaitDialog("El código de validación del vales es incorrecto")
        dialogClick(R.id.btn_close_alert)
        screen.recreate()
        tab<SectionListVoucherFragment>(screen.get())
        // Running the main looper's pending work after recreation gives any dialog replayed from
        // the old lookup the chance to show, so the check that none is showing means something.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A successful lookup after recreation lists the holder, and a second recreation keeps the
        // list and the leave dialog.
        rows(listFor(screen.get(), "79856321", "4321"), 1)
        screen.recreate()
        rows(tab<SectionListVoucherFragment>(screen.get()), 1)
        screen.get().findViewById<View>(R.id.fab).performClick()
        awaitDialog("¿Quieres salir de tus vales?")
    }

    @Test
    fun tabTwoValidatesAVoucherNumberWithItsPin() {
        userWithEmail("3103000004")
        val screen = voucherScreen()
        // Selects the second tab, at index 1, to reach the voucher-number form.
        screen.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val tab = tab<SectionVoucherFragment>(screen)
        // Each triple is voucher, PIN and the expected dialog text; null means no dialog and the
        // voucher is picked.
        for ((voucher, pin, answer) in listOf(
            Triple("600201", "1234", "No tienes vales disponibles"),
            Triple("600201", "9999", "El vale o la contraseña no son válidos"),
            Triple("600201", "4321", null))) {
            tab.findViewById<EditText>(R.id.edit_voucher).setText(voucher)
            tab.findViewById<EditText>(R.id.edit_passw).setText(pin)
            tab.findViewById<View>(R.id.btn_enter_voucher).performClick()
            // Each dialog is closed before the next try so awaitDialog sees the new one.
            answer?.let { awaitDialog(it); dialogClick(R.id.btn_close_alert) }
        }
        assertEquals(600201, picked(screen))
    }
}
