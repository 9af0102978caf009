/*
 * Drives the app screen by screen from a single test. start shows the launcher activity, then
 * repeatedly waits for the next started activity, launches it, lets it settle and hands it to
 * show. show counts the screen, prints what texts returns and writes a PNG. texts walks the view
 * tree depth first in child order. The shown counter is shared between start and show and caps the
 * run.
 */
package com.dranonor.taxislibres

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command (README): plays the host. Starts the backend stand-in, boots the app from its
 * manifest, opens the launcher activity and then each activity the app starts, printing each
 * screen's visible texts and saving a picture of it under target/screens. With -Dstart.phone the
 * device already holds that user's session.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counts every screen shown, including the launcher, and is used both in file names and for
     * the MAX_SCREENS cap.
     */
    private var shown = 0

    @Test
    fun start() {
        println("Backend stand-in at ${Backend.server.baseUrl()}")
        placeDevice()
        // A blank property is treated as if it were absent, so the app starts with no session.
        System.getProperty("start.phone")?.takeIf { it.isNotEmpty() }?.let { storeSession(it, "Usuario Prueba") }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        show(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())
        // show raises shown, so the launcher plus at most seven further activities are shown.
        while (shown < MAX_SCREENS) {
            try {
                // If no activity starts within 6 s, the run ends normally instead of failing.
                waitUntil(6_000) { shadowOf(app).peekNextStartedActivity() != null }
            } catch (e: AssertionError) {
                break
            }
            val next = shadowOf(app).peekNextStartedActivity()
            // An intent with no component, such as a system action, cannot be built as an activity
            // here. It is taken off the queue so the loop does not see it again, and it is not
            // counted as a screen.
            if (next.component == null) {
                println("== The app asks the system for: ${shadowOf(app).nextStartedActivity.action}")
                continue
            }
            // startNext takes the intent just peeked off the queue and builds that activity.
            val activity = startNext()
            val settle = System.currentTimeMillis() + 3_000
            // Idles the main looper for 3 s of wall time so that backend replies and posted work
            // can reach the screen before it is captured.
            waitUntil { System.currentTimeMillis() > settle }
            show(activity)
        }
    }

    private fun show(activity: Activity) {
        shown++
        val root = activity.window.decorView.rootView
        println("== Screen $shown: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        // createBitmap rejects a width or height of 0, which an unlaid-out root would give, so
        // each is raised to at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Screen 3 of an activity named X is saved as target/screens/03-X.png, so the files sort
        // in the order the screens were shown.
        val file = File("target/screens/%02d-%s.png".format(shown, activity.javaClass.simpleName))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: $file")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view, or one wholly outside the window, yields nothing, and neither do its
        // children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // Non-blank text is used first. Otherwise a non-blank hint is used in brackets, and if
        // both are blank nothing is added.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }
            ?: view.hint?.toString()?.takeIf { it.isNotBlank() }?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        private const val MAX_SCREENS = 8

        @JvmStatic
        fun main(args: Array<String>) {
            // Lets the class run as a plain program; the exit code is 0 only when the test passed,
            // and each failure's trace is printed first.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
