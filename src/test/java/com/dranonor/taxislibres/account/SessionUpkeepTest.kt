/*
 * Checks the work MainCreateServiceActivity does when it starts or resumes. It refreshes the
 * session token and logs out when the backend shows the phone bound to another device. It moves a
 * user held in the old Aplicacion.usuario model into usuarioK, sends the push token, and shows the
 * version-check dialogs. The tests change shared state in Aplicacion, the backend and the device
 * flavour. So reset restores GMS and an unforced latest version 1 after each test.
 */
package com.dranonor.taxislibres.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.deviceId
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.model.Usuario
import com.dranonor.taxislibres.storeSession
import com.dranonor.taxislibres.tools.CheckVersion
import com.dranonor.taxislibres.useGms
import com.dranonor.taxislibres.useHms
import com.dranonor.taxislibres.waitUntil
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** What the main screen keeps up: the session, the legacy user, the push token; and the version check. */
@RunWith(RobolectricTestRunner::class)
class SessionUpkeepTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        useGms()
        Backend.server.setLatestVersion(1, false)
    }

    private fun mainScreen() = Robolectric.buildActivity(MainCreateServiceActivity::class.java).setup()

    @Test
    fun sessionIsRefreshedAndASessionTakenElsewhereLogsOut() {
        storeSession("3005000001", "Ana Rojas")
        // Clearing the token first lets the wait show that the main screen obtained a new one.
        Aplicacion.tokenSesion = null
        mainScreen()
        waitUntil { Aplicacion.tokenSesion != null }

        // Reseeding the same phone with another device id makes the next main screen lose the
        // session and return to login.
        Backend.server.seedUser("3005000001", "Ana Rojas", "other-device")
        mainScreen()
        startedActivity(LoginActivity::class.java)
        assertFalse(Aplicacion.isUserLoggedIn())
        assertNull(Aplicacion.usuarioK)
    }

    @Test
    fun legacyUserIsMovedToTheNewSession() {
        deviceId()
        Backend.server
        // The legacy user is built from JSON holding only id, name, e-mail and phone, and it is
        // flagged as logged in.
        Aplicacion.usuario = Gson().fromJson("""{"usuario":{"id":7001,"nombre":"Pedro Pérez",
            "email":"pedro@correo.co","telefono":"3005000002"}}""", Usuario::class.java)
        Aplicacion.userLoggedIn(true)
        mainScreen()
        waitUntil { Aplicacion.usuarioK != null }
        // The old numeric id survives as the string idCentral, the legacy field is cleared, and a
        // session token exists.
        assertEquals("7001", Aplicacion.usuarioK!!.usuario!!.idCentral)
        assertNull(Aplicacion.usuario)
        assertNotNull(Aplicacion.tokenSesion)
        assertEquals("pedro@correo.co", backendUser("3005000002").email)
    }

    @Test
    fun fcmTokenIsSentWhenTheServerHasNone() {
        storeSession("3005000003", "Ana Rojas")
        // Waits for the FCM token first, so the main screen has one to send.
        waitUntil { Aplicacion.tokenFcm != null }
        mainScreen()
        waitUntil { backendUser("3005000003").tokensPush.isNotEmpty() }
        val token = backendUser("3005000003").tokensPush[0]
        assertEquals("FCM", token.proveedor)
        assertEquals(Aplicacion.tokenFcm, token.token)
    }

    @Test
    fun hmsTokenIsFetchedByTheMainScreenAndSent() {
        useHms()
        Aplicacion.tokenFcm = null
        Aplicacion.tokenHcm = null
        storeSession("3005000004", "Ana Rojas")
        val main = mainScreen()
        waitUntil { Aplicacion.tokenHcm != null }
        // Pausing and resuming after the HMS token arrives gives the screen another resume, after
        // which the token reaches the backend.
        main.pause().resume()
        waitUntil { backendUser("3005000004").tokensPush.isNotEmpty() }
        val token = backendUser("3005000004").tokensPush[0]
        assertEquals("HCM", token.proveedor)
        assertEquals(Aplicacion.tokenHcm, token.token)
    }

    private fun versionDialog(check: CheckVersion, previous: AlertDialog?): AlertDialog {
        check.infoVersion()
        // The new dialog must differ from previous, because getLatestAlertDialog keeps returning
        // the earlier dialog until another one is shown.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun versionCheckOffersTheUpdateAndAForcedOneCannotBePassed() {
        storeSession("3005000005", "Ana Rojas")
        val main = mainScreen().get()
        Backend.server.setLatestVersion(2, false)
        val optional = versionDialog(CheckVersion(main), null)
        assertEquals(app.getString(R.string.alert_msj_update), shadowOf(optional).message.toString())
        // The optional update can be declined with the negative button, which closes the dialog.
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(optional.isShowing)

        Backend.server.setLatestVersion(2, true)
        val forced = versionDialog(CheckVersion(main), optional)
        assertEquals(app.getString(R.string.alert_msj_update_obligatory), shadowOf(forced).message.toString())
        // The forced dialog cannot be cancelled and hides its negative button; accepting it
        // finishes the main screen.
        assertFalse(shadowOf(forced).isCancelable)
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }
}
