/*
 * Drives the e-mail linking screen end to end against the test backend, one sign-in provider per
 * test. Each test sets one account, either with a setAccountForRun call or through the backend's
 * OAuth account. It opens SelectEmailActivity from the profile or from the payment choice, picks a
 * provider and hands the provider's result back through opened and answer. It ends in
 * assertLinked, which waits for the confirmation dialog, accepts it and checks the e-mail both in
 * Aplicacion.usuarioK and on the backend. HMS tests switch the flavour with useHms, so the @After
 * hook restores GMS for the next test.
 */
package com.dranonor.taxislibres.account

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.enteremail.SelectEmailActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.profileuser.UserProfileActivity
import com.dranonor.taxislibres.storeSession
import com.dranonor.taxislibres.useGms
import com.dranonor.taxislibres.useHms
import com.dranonor.taxislibres.waitUntil
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Link an e-mail from the profile or the payment choice: Google (GMS, or AppAuth on HMS), Facebook, Huawei ID. */
@RunWith(RobolectricTestRunner::class)
class EmailLinkTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, including failing ones, so a useHms call never carries over into
     * tests that expect GMS.
     */
    @After
    fun gmsAgain() = useGms()

    /** The e-mail screen as the profile's e-mail row opens it. */
    private fun emailScreen(phone: String): SelectEmailActivity {
        storeSession(phone, "Ana Rojas")
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // The click only records an intent; startedActivity fetches it, so the e-mail screen is
        // built with exactly the intent the profile launched.
        profile.findViewById<View>(R.id.container_email).performClick()
        return Robolectric.buildActivity(SelectEmailActivity::class.java,
            startedActivity(SelectEmailActivity::class.java)).setup().get()
    }

    /** The e-mail screen as the payment choice opens it: digital payment needs an e-mail. */
    private fun emailScreenFromPayment(phone: String): SelectEmailActivity {
        storeSession(phone, "Ana Rojas")
        val main = Robolectric.buildActivity(MainCreateServiceActivity::class.java).setup().get()
        // Tapping the voucher button and then btnO in the dialog it shows is the payment path that
        // leads to the e-mail screen.
        main.findViewById<View>(R.id.btnVoucher).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnO).performClick()
        return Robolectric.buildActivity(SelectEmailActivity::class.java,
            startedActivity(SelectEmailActivity::class.java)).setup().get()
    }

    private fun assertLinked(screen: SelectEmailActivity, phone: String, email: String) {
        // The expected text puts the e-mail on its own line between two fixed sentences.
        val text = "El correo\n$email\nha sido actualizado."
        // The dialog appears only after the link request completes, so the wait requires it to be
        // showing and to carry exactly this message.
        waitUntil {
            val dialog = ShadowDialog.getLatestDialog()
            dialog != null && dialog.isShowing && dialog.findViewById<TextView>(android.R.id.message)?.text.toString() == text
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the positive button's handler run before the check that the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertEquals(email, Aplicacion.usuarioK!!.usuario!!.email)
        assertEquals(email, backendUser(phone).email)
    }

    @Test
    fun googleAccountOnGms() {
        GoogleSignIn.setAccountForRun("ana.rojas@gmail.com", "Ana Rojas", "g-1")
        val screen = emailScreen("3003000001")
        // On GMS the Huawei button is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_huawei).visibility)
        screen.findViewById<View>(R.id.btn_google).performClick()
        // opened waits for the sign-in screen started for a result and runs it; answer returns
        // that screen's result code and intent to the e-mail screen.
        screen.opened().answer()
        assertLinked(screen, "3003000001", "ana.rojas@gmail.com")
    }

    @Test
    fun facebookAccountFromThePaymentChoice() {
        LoginManager.setAccountForRun("ana.fb@correo.co", "Ana Rojas", "fb-1")
        val screen = emailScreenFromPayment("3003000002")
        screen.findViewById<View>(R.id.btn_facebook).performClick()
        screen.opened().answer()
        assertLinked(screen, "3003000002", "ana.fb@correo.co")
    }

    @Test
    fun huaweiIdOnHms() {
        useHms()
        HuaweiIdAuthManager.setAccountForRun("ana@huawei.com", "Ana Rojas", "hw-1")
        val screen = emailScreen("3003000003")
        screen.findViewById<View>(R.id.btn_huawei).performClick()
        screen.opened().answer()
        assertLinked(screen, "3003000003", "ana@huawei.com")
    }

    @Test
    fun googleThroughAppAuthOnHms() {
        useHms()
        installBrowser()
        Backend.server.setOAuthAccount("ana.hms@gmail.com")
        val screen = emailScreen("3003000004")
        screen.findViewById<View>(R.id.btn_google).performClick()
        // Under HMS the Google button goes through AppAuth instead: the e-mail screen finishes at
        // once, and the flow returns through a fresh SelectEmailActivity.
        assertTrue(screen.isFinishing)

        // AppAuth's screen sends the browser to the authorization endpoint, which redirects to the app.
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java,
            startedActivity(AuthorizationManagementActivity::class.java)).setup()
        // The browser intent is the first ACTION_VIEW among the started intents; it exists only
        // because installBrowser registered an activity that handles it.
        val browser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        val connection = URL(browser.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header holding the app's redirect URI can be
        // read directly.
        connection.instanceFollowRedirects = false
        val redirect = Uri.parse(connection.getHeaderField("Location"))
        Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).setup()
        // Pausing the management activity and handing it the next started intent delivers the
        // redirect; resuming it lets it complete and start the e-mail screen again.
        management.pause().newIntent(startedActivity(AuthorizationManagementActivity::class.java)).resume()

        // The answer reopens the e-mail screen, which trades the code for the account's ID token.
        val again = Robolectric.buildActivity(SelectEmailActivity::class.java,
            startedActivity(SelectEmailActivity::class.java)).setup().get()
        assertLinked(again, "3003000004", "ana.hms@gmail.com")
    }

    /**
     * Registers a package with one activity that handles BROWSABLE, DEFAULT VIEW intents for http
     * and https.
     */
    private fun installBrowser() {
        val pm = shadowOf(app.packageManager)
        val name = "org.example.browser"
        pm.installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        val browser = ComponentName(name, "$name.Browser")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}
