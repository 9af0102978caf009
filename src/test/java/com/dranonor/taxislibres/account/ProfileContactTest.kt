/*
 * Opens the profile and contact screens the way the main screen's navigation drawer does, then
 * checks what they show and send. fromDrawer performs a menu action on MainCreateServiceActivity.
 * It then builds the target activity from the intent that action started, so the target gets the
 * same extras. Each test stores its own session by phone number, and backendUser reads back what
 * the server saved.
 */
package com.dranonor.taxislibres.account

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.contact.ContactActivity
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.profileuser.UserProfileActivity
import com.dranonor.taxislibres.storeSession
import com.dranonor.taxislibres.waitUntil
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The profile (name, e-mail, phone; edit the name; log out) and contact us, from the main screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class ProfileContactTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun <T : Activity> fromDrawer(item: Int, type: Class<T>): T {
        val main = Robolectric.buildActivity(MainCreateServiceActivity::class.java).setup().get()
        // performIdentifierAction runs the drawer item's handler without opening the drawer; the
        // flags argument is zero.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return Robolectric.buildActivity(type, startedActivity(type)).setup().get()
    }

    @Test
    fun profileShowsTheUserAndSavesAnEditedName() {
        storeSession("3004000001", "Ana Rojas")
        val profile = fromDrawer(R.id.nav_profile, UserProfileActivity::class.java)
        val name = profile.findViewById<EditText>(R.id.edit_name)
        val save = profile.findViewById<View>(R.id.btn_save)
        assertEquals("Ana Rojas", name.text.toString())
        // The phone number is shown with the +57 prefix and a space.
        assertEquals("+57 3004000001", profile.findViewById<TextView>(R.id.edit_cellphone).text.toString())
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.img_question).visibility)
        assertEquals(View.GONE, save.visibility)

        name.setText("Ana Lucía Rojas")
        assertEquals(View.VISIBLE, save.visibility)
        // The save button appears only once the name has changed, and it hides again when the
        // update is done; by then the backend holds the new name.
        save.performClick()
        waitUntil { save.visibility == View.GONE }
        assertEquals("Ana Lucía Rojas", backendUser("3004000001").nombre)

        name.setText("Ana Lucía")
        // The keyboard's Done action saves as well, without the button; the wait is on the
        // in-memory user, and the backend is read only after that.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { Aplicacion.usuarioK!!.usuario!!.nombre == "Ana Lucía" }
        assertEquals("Ana Lucía", backendUser("3004000001").nombre)
    }

    @Test
    fun logOutClearsTheSessionAndReturnsToLogin() {
        storeSession("3004000002", "Ana Rojas")
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // The log-out entry is found by its visible text, since the search walks the whole view
        // tree.
        profile.window.decorView.withText("Cerrar sesión")!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        startedActivity(LoginActivity::class.java)
        assertFalse(Aplicacion.isUserLoggedIn())
        assertNull(Aplicacion.usuarioK)
    }

    @Test
    fun contactListAsksForTheCallPermissionAndDialsTheCityLine() {
        storeSession("3004000003", "Ana Rojas")
        val contact = fromDrawer(R.id.nav_send, ContactActivity::class.java)
        // Idling the looper lets the list fill and lay out, so getChildAt(0) returns a real row.
        shadowOf(Looper.getMainLooper()).idle()
        val list = contact.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(9, list.adapter!!.itemCount)
        val bogota = list.getChildAt(0)
        assertEquals("Bogotá", bogota.findViewById<TextView>(R.id.txt_city).text.toString())

        bogota.performClick()
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).lastRequestedPermission.requestedPermissions[0])
        // A denial is delivered directly with request code 1001, and the screen answers with the
        // permission dialog whose message is checked next.
        contact.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.message_permission_call), shadowOf(settings).message.toString())
        settings.dismiss()

        // With the permission granted, the same click places the call directly as an ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        bogota.performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0310000001", call.dataString)
    }
}
