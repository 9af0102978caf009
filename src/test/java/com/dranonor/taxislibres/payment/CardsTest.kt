/*
 * Drives the card screens end to end under Robolectric against the backend that the repository
 * reaches, using the shared helpers to seed users and cards and to hand activity results between
 * screens. Each test makes its own user with a distinct phone number, so cards from one test do
 * not show up in another's list. The card list is the hub: opened from the drawer or the map's
 * payment sheet, it starts registration or the code screen, and a picked card comes back as a
 * result. The code-screen flow depends on the repository returning the code value when a card is
 * stored, and on three wrong codes locking the card.
 */
package com.dranonor.taxislibres.payment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.creditcard.entercode.EnterCodeActivity
import com.dranonor.taxislibres.creditcard.entercode.EnterCodeViewModel
import com.dranonor.taxislibres.creditcard.listcard.ListCardActivitykt
import com.dranonor.taxislibres.creditcard.register.RegisterCardActivitykt
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.storeSession
import com.dranonor.taxislibres.utils.ValidateCardkt
import com.dranonor.taxislibres.waitUntil
import com.google.android.material.navigation.NavigationView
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
import org.robolectric.shadows.ShadowToast

/** Cards: list, register, validate with the code, pick to pay, delete; locked cards. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {

    /**
     * Opens the card list directly; with menu true it gets the "menu_left" extra. Tests that open
     * it without the extra expect a tap on a validated card to finish the list with that card as
     * the result.
     */
    private fun cardList(menu: Boolean): ListCardActivitykt {
        val intent = Intent(RuntimeEnvironment.getApplication(), ListCardActivitykt::class.java)
        if (menu) intent.putExtra("menu_left", "menu_left")
        return launch(ListCardActivitykt::class.java, intent)
    }

    /**
     * Waits for exactly count laid-out rows of the card recycler, then returns their views in
     * adapter order.
     */
    private fun rows(list: Activity, count: Int) = rowsOf(list.findViewById<RecyclerView>(R.id.recyclerCreditCard), count)

    /**
     * Reads the resource id that the Robolectric drawable shadow was loaded from, so a brand icon
     * can be compared with an R.drawable id.
     */
    private fun icon(row: View) = shadowOf(row.findViewById<ImageView>(R.id.img_franchise).drawable).createdFromResId

    @Test
    fun drawerListsCardsWithBrandIconAndLastDigits() {
        // Each test uses its own phone number, so the backend user and their cards are new for
        // that test.
        val id = userWithEmail("3101000001")
        // One validated card and one card that is only stored; both are expected to be listed.
        validatedCard(id, "4111111111090042")
        storedCard(id, "5555555555554444", "MASTERCARD")
        // Fires the drawer's payment item; the list intent it starts is then picked up by
        // started() and launched.
        mapScreen().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_payment, 0)
        val list = launch(ListCardActivitykt::class.java, started(ListCardActivitykt::class.java))
        val (visa, master) = rows(list, 2)
        // The mask keeps the last four digits of the card number, so 4111111111090042 shows as
        // **** **** **** 0042.
        assertEquals("**** **** **** 0042", visa.findViewById<TextView>(R.id.txt_last_number).text.toString())
        assertEquals(R.drawable.icon_visa, icon(visa))
        assertEquals("**** **** **** 4444", master.findViewById<TextView>(R.id.txt_last_number).text.toString())
        assertEquals(R.drawable.icon_master, icon(master))
        // The "enter a new card" view stays hidden while the user has cards.
        assertEquals(View.GONE, list.findViewById<View>(R.id.id_enter_new_card).visibility)
    }

    @Test
    fun withoutCardsRegistrationOpensAndAStoredCardGoesToTheCodeScreen() {
        val id = userWithEmail("3101000002")
        // With no cards, opening the list is expected to start registration by itself, which the
        // next line waits for.
        val list = cardList(menu = true)
        val request = started(RegisterCardActivitykt::class.java)
        val register = launch(RegisterCardActivitykt::class.java, request)
        val number = register.findViewById<EditText>(R.id.edt_card_number)
        // type() appends one character at a time, so the formatting watcher runs on each key and
        // inserts a space after every fourth digit.
        number.type("4111111111111111")
        assertEquals("4111 1111 1111 1111", number.text.toString())
        // The Visa icon is already expected once the full number has been typed.
        assertEquals(R.drawable.icon_visa, shadowOf(register.findViewById<ImageView>(R.id.img_franchise).drawable).createdFromResId)
        // Typing 1230 into the expiry field is expected to come out as 12/30.
        register.findViewById<EditText>(R.id.edt_date_exp).type("1230")
        assertEquals("12/30", register.findViewById<EditText>(R.id.edt_date_exp).text.toString())
        fill(register)
        register.findViewById<View>(R.id.btn_save).performClick()
        // Saving stores the card at the backend before the screen finishes, so the wait ends only
        // once the save has gone through.
        waitUntil { register.isFinishing }
        // Handing the result back makes the list start the code screen for the newly stored card.
        deliverResult(register, list, request)
        val code = started(EnterCodeActivity::class.java)
        val card = runBlocking { repo.listCreditCard(id) }!!.tarjetas.single()
        // The code screen gets the card's validation value as the "code_to_validate" extra; 0 is
        // only the default if the extra is missing.
        assertEquals(card.value, code.getIntExtra("code_to_validate", 0))
        assertEquals("1111", code.getStringExtra("last_card_number"))
        // The card stays unvalidated until its code is entered.
        assertFalse(card.validated)
    }

    /**
     * Fills every field except number and expiry with values the register screen accepts; the name
     * defaults to the session user's name.
     */
    private fun fill(register: Activity, name: String = "Ana Rojas") {
        register.findViewById<EditText>(R.id.edt_name_card).setText(name)
        register.findViewById<EditText>(R.id.edt_code_cvv).setText("123")
        register.findViewById<EditText>(R.id.edt_document).setText("1010101010")
        register.findViewById<EditText>(R.id.edt_address).setText("Calle 80 # 10-20")
    }

    @Test
    fun registrationChecksBrandEveryFieldLuhnExpiryAndEmail() {
        // Later checks need the session to have an e-mail, so the user is made with one.
        userWithEmail("3101000003")
        var register = launch(RegisterCardActivitykt::class.java, Intent(RuntimeEnvironment.getApplication(), RegisterCardActivitykt::class.java))
        val number = register.findViewById<EditText>(R.id.edt_card_number)
        val franchise = register.findViewById<ImageView>(R.id.img_franchise)
        // Each prefix alone picks the brand icon: 55 gives Mastercard, 34 Amex and 36 Diners.
        for ((prefix, icon) in listOf("55" to R.drawable.icon_master, "34" to R.drawable.icon_amex, "36" to R.drawable.icon_diners)) {
            // The field is cleared before each prefix so the brand is judged only from the new
            // digits.
            number.setText("")
            number.type(prefix)
            assertEquals(icon, shadowOf(franchise.drawable).createdFromResId)
        }
        number.setText("")
        // A whole number set in one change is checked too; this one differs in its last digit from
        // the number that passes in the other tests, and it must fail the Luhn check.
        number.setText("4111111111111112")
        awaitDialog("Número de tarjeta no válido")
        ShadowDialog.getLatestDialog().dismiss()
        // An empty number never passes the Luhn check.
        assertFalse(ValidateCardkt().luhnCheck(""))
        number.setText("")
        // Typing the same failing number key by key gives the same dialog.
        number.type("4111111111111112")
        awaitDialog("Número de tarjeta no válido")
        register.findViewById<EditText>(R.id.edt_date_exp).type("1230")
        // Saving with only number and expiry filled asks for every field, before any check on the
        // number.
        register.findViewById<View>(R.id.btn_save).performClick()
        awaitDialog("Debes completar todos los campos")
        fill(register)
        // With every field filled, the bad number still blocks the save.
        register.findViewById<View>(R.id.btn_save).performClick()
        awaitDialog("Número de tarjeta no válido")
        number.setText("")
        number.type("4111111111111111")
        register.findViewById<EditText>(R.id.edt_date_exp).setText("")
        // A 01/20 expiry is rejected while 12/30 passes.
        register.findViewById<EditText>(R.id.edt_date_exp).type("0120")
        register.findViewById<View>(R.id.btn_save).performClick()
        awaitDialog("Fecha de vencimiento no válida")

        // This user is stored without an e-mail, so saving is expected to stop at a toast and
        // leave the screen open.
        storeSession("3101000004", "Luis Mora")
        register = launch(RegisterCardActivitykt::class.java, Intent(RuntimeEnvironment.getApplication(), RegisterCardActivitykt::class.java))
        register.findViewById<EditText>(R.id.edt_card_number).type("4111111111111111")
        register.findViewById<EditText>(R.id.edt_date_exp).type("1230")
        fill(register)
        register.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("El usuario no tiene correo electronico registrado", ShadowToast.getTextOfLatestToast())
        assertFalse(register.isFinishing)
    }

    @Test
    fun theCodeMustMatchThenTheValidatedCardIsPickedToPay() {
        val id = userWithEmail("3101000005")
        // The stored card is not validated; value is the code that validates it.
        val value = storedCard(id, "4111111111111111")
        val list = cardList(menu = false)
        // Tapping an unvalidated card opens the code screen instead of picking the card.
        rows(list, 1)[0].performClick()
        val request = started(EnterCodeActivity::class.java)
        val enter = launch(EnterCodeActivity::class.java, request)
        val field = enter.findViewById<EditText>(R.id.value_bank)
        val error = enter.findViewById<TextView>(R.id.txt_error)
        // Two wrong codes: a short one, then a three-digit one that differs from the real value
        // (if the value is 123, "124" is used instead of "123"). Each must show the error text.
        for (wrong in listOf("12", if (value == 123) "124" else "123")) {
            field.setText(wrong)
            enter.findViewById<View>(R.id.btn_check).performClick()
            assertEquals(View.VISIBLE, error.visibility)
        }
        field.setText(value.toString())
        enter.findViewById<View>(R.id.btn_check).performClick()
        // Only the right code validates the card and shows the confirmation dialog.
        awaitDialog("Tu tarjeta quedó registrada.")
        dialogClick(R.id.btn_accept)
        deliverResult(enter, list, request)
        // The list reloads after the result, so the wait for the dialog to close lets the reloaded
        // row carry the validated state before it is tapped.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Opened without "menu_left", a tap on a validated card finishes the list with RESULT_OK
        // and the card's id, last four digits and brand.
        rows(list, 1)[0].performClick()
        assertTrue(list.isFinishing)
        val picked = shadowOf(list).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("1111", picked.getStringExtra(ListCardActivitykt.LAST_NUMBER_CARD))
        assertEquals("VISA", picked.getStringExtra(ListCardActivitykt.CARD_FRANCHISE))
        // The picked id must be the id of the card now marked validated at the backend.
        assertTrue(runBlocking { repo.listCreditCard(id) }!!.tarjetas.single().let { it.validated && it.id == picked.getIntExtra(ListCardActivitykt.ID_CARD, 0) })
    }

    @Test
    fun aFailedValidationCallLeavesTheCodeScreenOpen() {
        userWithEmail("3101000006")
        // The code screen is opened straight with a code and last digits, so no card or list is
        // involved.
        val intent = Intent(RuntimeEnvironment.getApplication(), EnterCodeActivity::class.java)
            .putExtra("code_to_validate", 456).putExtra("last_card_number", "1111")
        val enter = launch(EnterCodeActivity::class.java, intent)
        var answers = 0
        // Counts each answer of the enable call; observeForever keeps the LiveData active without
        // a lifecycle owner.
        ViewModelProvider(enter).get(EnterCodeViewModel::class.java).creditCardEnable()!!.observeForever { answers++ }
        val backend = System.getProperty(ApiClientk.BACKEND_SETTING)
        // Points the API client's backend setting at another local address only while the check is
        // clicked, so the call does not reach the usual backend; the finally block puts the old
        // value back.
        System.setProperty(ApiClientk.BACKEND_SETTING, "http://127.0.0.1:9/")
        try {
            enter.findViewById<EditText>(R.id.value_bank).setText("456")
            enter.findViewById<View>(R.id.btn_check).performClick()
            // Waits for the one answer, then the screen must still be open.
            waitUntil { answers == 1 }
        } finally {
            System.setProperty(ApiClientk.BACKEND_SETTING, backend)
        }
        assertFalse(enter.isFinishing)
    }

    @Test
    fun deletingAskedFirstThenTheEmptyListOpensRegistration() {
        val id = userWithEmail("3101000007")
        validatedCard(id, "4111111111111111")
        val list = cardList(menu = true)
        // Tapping the remove icon only asks; the card stays until the dialog is confirmed.
        rows(list, 1)[0].findViewById<View>(R.id.img_remove).performClick()
        awaitDialog("¿Quieres eliminar esta tarjeta?")
        dialogClick(R.id.btn_cancel)
        // Cancelling leaves the backend count at 1.
        assertEquals(1, runBlocking { repo.listCreditCard(id) }!!.cantidad)
        rows(list, 1)[0].findViewById<View>(R.id.img_remove).performClick()
        awaitDialog("¿Quieres eliminar esta tarjeta?")
        dialogClick(R.id.btn_ok)
        // Deleting the last card makes the list start registration on its own.
        started(RegisterCardActivitykt::class.java)
        assertEquals(0, runBlocking { repo.listCreditCard(id) }!!.cantidad)
        // With no cards left, the "enter a new card" view is shown, and tapping it also starts
        // registration.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.id_enter_new_card).visibility)
        list.findViewById<View>(R.id.id_enter_new_card).performClick()
        started(RegisterCardActivitykt::class.java)
    }

    @Test
    fun aLockedCardShowsItsDialogAndNoCodeScreen() {
        val id = userWithEmail("3101000008")
        val value = storedCard(id, "4111111111111111")
        // Three attempts with a code that cannot match (101 if the value is 100, otherwise 100),
        // after which the card is expected to show as locked.
        repeat(3) { runBlocking { repo.enableCreditCard(id, "1111", (if (value == 100) 101 else 100).toString()) } }
        val list = cardList(menu = false)
        rows(list, 1)[0].performClick()
        awaitDialog("Tu tarjeta está bloqueada. Comunícate con tu banco.")
        // A locked card shows its dialog and starts no activity, so the code screen never opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(list.isFinishing)
    }

    @Test
    fun paymentSheetPicksACardAndShowsItsLastDigits() {
        val id = userWithEmail("3101000009")
        validatedCard(id, "4111111111090042")
        val map = mapScreen()
        // The map's card button starts the list; picking a row and handing the result back fills
        // the payment text.
        map.findViewById<View>(R.id.btnCreditCard).performClick()
        val request = started(ListCardActivitykt::class.java)
        val list = launch(ListCardActivitykt::class.java, request)
        rows(list, 1)[0].performClick()
        deliverResult(list, map, request)
        // The map uses a shorter mask than the list, keeping only the last four digits after four
        // asterisks.
        assertEquals("**** 0042", map.findViewById<TextView>(R.id.txtPaymentMethod).text.toString())
    }
}
