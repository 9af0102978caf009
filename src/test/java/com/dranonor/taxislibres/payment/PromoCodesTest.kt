/*
 * Checks the promo code screen: the codes attached to a user are listed with amount and end date,
 * codes typed in are answered by dialogs, and a tapped code goes back as the activity result.
 * Codes are attached through the repository before the screen opens, and users come from the
 * shared helper so the session has an e-mail. The tests wait on the backend through rowsOf and
 * awaitDialog, and they close each dialog with its OK button before the next step.
 */
package com.dranonor.taxislibres.payment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.promocode.CodePromoActivity
import com.dranonor.taxislibres.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Promo codes: the user's value codes listed, a code added, one picked for the ride. */
@RunWith(RobolectricTestRunner::class)
class PromoCodesTest {

    /**
     * Attaches each code to the phone's user through the repository, one blocking call per code,
     * before any screen reads them.
     */
    private fun attach(phone: String, vararg codes: String) =
        codes.forEach { runBlocking { repo.requestAddBond(it, phone, "ROBOLECTRIC", "15") } }

    /**
     * Opens the promo screen directly with a bare intent, without going through the map.
     */
    private fun promoScreen() = launch(CodePromoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CodePromoActivity::class.java))

    /**
     * Waits until count rows of the promo recycler are laid out and returns them.
     */
    private fun rows(screen: Activity, count: Int) = rowsOf(screen.findViewById<RecyclerView>(R.id.recycler_bonds), count)

    @Test
    fun mapButtonListsTheValueCodesWithAmountAndEndDate() {
        userWithEmail("3102000001")
        // Two codes are attached, but only one row is expected in the list.
        attach("3102000001", "BIENVENIDO5000", "VIAJE10")
        mapScreen().findViewById<View>(R.id.btn_open_bond).performClick()
        // The map's promo button starts the screen, and started() returns that request to launch
        // it.
        val screen = launch(CodePromoActivity::class.java, started(CodePromoActivity::class.java))
        val row = texts(rows(screen, 1)[0])
        // The first text must start with the code and contain the amount with a dot as thousands
        // separator, 5.000.
        assertTrue(row[0], row[0].startsWith("Código BIENVENIDO5000 por") && row[0].contains("5.000"))
        assertEquals("Vence el 2030-12-31", row[1])
        // The "no codes" title is hidden once a code is listed.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.title_without_bond).visibility)
    }

    @Test
    fun addingACodeAnswersForEmptyUnknownExpiredAndValidCodes() {
        userWithEmail("3102000002")
        val screen = promoScreen()
        val field = screen.findViewById<EditText>(R.id.edit_bond)
        val add = screen.findViewById<View>(R.id.btn_add_bond)
        add.performClick()
        // Adding with an empty field shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        // An unknown code and a code that is no longer valid each get a single-text dialog, closed
        // with btnO before the next try.
        for ((code, answer) in listOf("NOEXISTE" to "El código no existe", "VERANO2025" to "El código no está vigente")) {
            field.setText(code)
            add.performClick()
            assertEquals(listOf(answer), awaitDialog(answer))
            dialogClick(R.id.btnO)
        }
        field.setText("BOGOTA3000")
        add.performClick()
        // A valid code gives a dialog with two texts and is listed at once as the first row.
        assertEquals(listOf("Código promo valido", "Código asociado"), awaitDialog("Código asociado"))
        assertTrue(texts(rows(screen, 1)[0])[0].startsWith("Código BOGOTA3000"))
        dialogClick(R.id.btnO)
        // Closing the success dialog also closes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pickingACodeReturnsItAndItsTermsOpen() {
        userWithEmail("3102000003")
        attach("3102000003", "BIENVENIDO5000")
        val screen = promoScreen()
        val row = rows(screen, 1)[0]
        // The terms link opens a browser view intent and leaves the screen open.
        row.findViewById<TextView>(R.id.terms_bond).performClick()
        val terms = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://example.com/promos/bienvenida/terminos", terms.dataString)
        assertFalse(screen.isFinishing)
        row.performClick()
        // Tapping the row finishes the screen with RESULT_OK, and the code and its amount as
        // string extras.
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("BIENVENIDO5000", shadowOf(screen).resultIntent.getStringExtra(CodePromoActivity.EXTRA_CODE))
        assertEquals("5000", shadowOf(screen).resultIntent.getStringExtra(CodePromoActivity.EXTRA_AMOUNT))
    }
}
