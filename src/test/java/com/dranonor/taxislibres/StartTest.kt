/*
 * Checks, under Robolectric, where the launcher entry point leads. launch resolves the package's
 * launch intent, asserts that it targets SplashActivity, runs the splash with that intent and
 * waits until another activity has been started, which each test then checks through startNext.
 * The first two tests differ only in whether storeSession ran first. The third builds the splash
 * without the launch intent and pauses and stops it at once.
 */
package com.dranonor.taxislibres

import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.splash.SplashActivity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app starts from its launcher: to the login screen, or with a stored session to the map. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun launch() {
        // Evaluated only for its initialization side effect, so the backend exists before the
        // splash runs.
        Backend.server
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun loggedOutOpensLogin() {
        launch()
        assertTrue(startNext() is LoginActivity)
    }

    @Test
    fun storedSessionOpensMainMap() {
        storeSession("3001112233", "Ana Rojas")
        launch()
        assertTrue(startNext() is MainCreateServiceActivity)
    }

    @Test
    fun leavingTheSplashOpensNothing() {
        storeSession("3001112234", "Ana Rojas")
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop()
        // Real time passes and then the main looper is drained, so any start the splash queued
        // would have run before the null check.
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
