/*
 * Exercises the phone login against the test backend, one test per outcome. login builds
 * LoginActivity, fills in the number and the two consent boxes, and presses next. Later steps are
 * reached through opened and answer for screens started for a result, and through startedActivity
 * for the map. Each test uses its own phone number, because the backend is seeded per number.
 * Backend.server.smsCodeFor supplies the code the SMS screen expects.
 */
package com.dranonor.taxislibres.account

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.deviceId
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.register.registerkt.EnterUserNameActivity
import com.dranonor.taxislibres.register.registerkt.SmsVerificationActivity
import com.dranonor.taxislibres.register.registerkt.SmsVerificationViewModel
import com.dranonor.taxislibres.waitUntil
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast

/** Log in by phone with each answer of usuario/ingresar, the code screen and the name screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun login(phone: String, consent: Boolean = true): LoginActivity {
        // deviceId and Backend.server are evaluated only for their side effects, before the screen
        // exists.
        deviceId()
        Backend.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edit_cell_number).setText(phone)
        // consent controls only the terms box; the data-processing box is always ticked.
        login.findViewById<CheckBox>(R.id.btn_terminos_condiciones).isChecked = consent
        login.findViewById<CheckBox>(R.id.btn_tratamiento_datos).isChecked = true
        login.findViewById<Button>(R.id.btn_next_login).performClick()
        return login
    }

    @Test
    fun numberAndBothConsentsAreCheckedBeforeAnyRequest() {
        // A nine-digit number is rejected with a toast.
        login("300123456")
        assertEquals("Número no válido", ShadowToast.getTextOfLatestToast())
        val hint = login("3001234567", consent = false).findViewById<TextView>(R.id.txt_acept_term)
        assertEquals(View.VISIBLE, hint.visibility)
        // The hint is visible right after the click and gone after one second of main-looper time.
        // No code exists for the number afterwards, so the check stopped the flow before any
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, hint.visibility)
        assertNull(Backend.server.smsCodeFor("3001234567"))
    }

    @Test
    fun knownUserOnThisDeviceGoesToTheMap() {
        // Seeding the user with this device's id is what lets the login go straight to the map
        // without a code.
        Backend.server.seedUser("3002000001", "Ana Rojas", deviceId())
        login("3002000001")
        startedActivity(MainCreateServiceActivity::class.java)
        assertEquals("Ana Rojas", Aplicacion.usuarioK!!.usuario!!.nombre)
        assertTrue(Aplicacion.isUserLoggedIn())
    }

    @Test
    fun newUserConfirmsTheCodeAndTheNameAndEnters() {
        val phone = "3002000002"
        val login = login(phone)
        val sms = login.opened()
        assertEquals(SmsVerificationActivity.ACTION_VALIDATE_PHONE_NUMBER, sms.activity.intent.getStringExtra("action"))
        val otp = sms.activity.findViewById<EditText>(R.id.otp_view)
        // A wrong four-digit code makes msg_error visible; entering the backend's code then
        // finishes the screen.
        otp.setText("0000")
        assertEquals(View.VISIBLE, sms.activity.findViewById<View>(R.id.msg_error).visibility)
        otp.setText(Backend.server.smsCodeFor(phone))
        waitUntil { sms.activity.isFinishing }
        // answer passes the SMS screen's result back to the login screen, which then opens the
        // next step for a result.
        sms.answer()

        // Validated without a name: LU11, the migration answers LU16 and the name screen opens.
        val name = login.opened()
        assertTrue(name.activity is EnterUserNameActivity)
        val field = name.activity.findViewById<EditText>(R.id.username)
        field.setText("Ana")
        name.activity.findViewById<Button>(R.id.btn_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A single word is not accepted as a name: the screen stays open until a full name is
        // given.
        assertFalse(name.activity.isFinishing)
        field.setText("Ana Rojas")
        name.activity.findViewById<Button>(R.id.btn_next).performClick()
        waitUntil { name.activity.isFinishing }
        name.answer()

        startedActivity(MainCreateServiceActivity::class.java)
        val user = Aplicacion.usuarioK!!.usuario!!
        assertEquals("Ana Rojas", user.nombre)
        // The new user's first push token on the user object is the app's FCM token.
        assertEquals(Aplicacion.tokenFcm!!, user.tokensPush[0].token)
    }

    @Test
    fun knownUserOnANewDeviceRebindsItWithTheCode() {
        val phone = "3002000003"
        // Bound to another device, so the login asks for a code with the update action and greets
        // the user by first name.
        Backend.server.seedUser(phone, "Luis Gómez", "other-device")
        val login = login(phone)
        val sms = login.opened()
        assertEquals(SmsVerificationActivity.ACTION_UPDATE_USER_CODE, sms.activity.intent.getStringExtra("action"))
        assertTrue(sms.activity.findViewById<TextView>(R.id.titulo_verificacion).text.contains("Luis"))
        sms.activity.findViewById<EditText>(R.id.otp_view).setText(Backend.server.smsCodeFor(phone))
        waitUntil { sms.activity.isFinishing }
        sms.answer()
        startedActivity(MainCreateServiceActivity::class.java)
        assertEquals("Luis Gómez", Aplicacion.usuarioK!!.usuario!!.nombre)
    }

    @Test
    fun anyOtherAnswerShowsTheMaintenanceMessage() {
        login("1234567890")
        // This number matches no seeded case, so the only expected outcome is the maintenance
        // toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.service_login_maintenance) }
    }

    @Test
    fun aMessageClosesTheProgressShownBeforeIt() {
        Backend.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // showAlertDialog with empty text shows a progress dialog; both message variants must
        // dismiss the dialog shown before them.
        login.showAlertDialog("", login)
        val progress = ShadowDialog.getLatestDialog()
        login.showAlertMessage("Sin conexión", login)
        assertFalse(progress.isShowing)
        login.showAlertDialog("", login)
        val again = ShadowDialog.getLatestDialog()
        login.showAlertMessageWithCallback("Sin conexión", login, null)
        assertFalse(again.isShowing)
    }

    @Test
    fun screenEventsReachInAppMessaging() {
        Backend.server
        // Recorded events are cleared first, so the assertion sees only what this LoginActivity
        // triggered.
        FirebaseInAppMessaging.clearTriggeredEventsForRun()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue("menu_login" in FirebaseInAppMessaging.getTriggeredEventsForRun())
    }

    @Test
    fun codeCanBeResentByWhatsappWhenTheCountdownEnds() {
        val sms = login("3002000004").opened().activity
        val whatsapp = sms.findViewById<View>(R.id.btn_whatsapp)
        // The countdown starts at 30 s and may already read 29 s when it is checked; the WhatsApp
        // resend stays hidden until it ends.
        assertTrue(sms.findViewById<TextView>(R.id.txt_contador).text.matches(Regex("(30|29)s")))
        assertEquals(View.GONE, whatsapp.visibility)
        // 31 seconds of looper time take the counter past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(View.VISIBLE, whatsapp.visibility)
        whatsapp.performClick()
        val model = ViewModelProvider(sms as SmsVerificationActivity).get(SmsVerificationViewModel::class.java)
        waitUntil { model.codeSent().value != null }
        // The resend result is read from the view model's LiveData as status LU25, and the button
        // hides again afterwards.
        assertEquals("LU25", model.codeSent().value!!.statusCode)
        assertEquals(View.GONE, whatsapp.visibility)
    }
}
