package com.dranonor.taxislibres.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.deviceId
import com.dranonor.taxislibres.login.RepositoryLogin
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.updateuser.Usuario
import com.dranonor.taxislibres.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** A screen that [from] opened for a result, running; [answer] hands its result back to [from]. */
class Opened(private val from: Activity, private val request: ShadowActivity.IntentForResult) {
    @Suppress("UNCHECKED_CAST")
    val activity: Activity = Robolectric.buildActivity(
        Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent).setup().get()

    fun answer() {
        assertTrue(activity.isFinishing)
        shadowOf(from).receiveResult(request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }
}

fun Activity.opened(): Opened {
    waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
    return Opened(this, shadowOf(this).nextStartedActivityForResult)
}

/** Waits until the app has started an activity of this class, and returns its intent. */
fun startedActivity(type: Class<*>): Intent {
    var found: Intent? = null
    waitUntil {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        found = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == type.name }
        found != null
    }
    return found!!
}

/** The user as the backend holds it (a login from this device, where the user is bound). */
fun backendUser(phone: String): Usuario {
    Backend.server
    return runBlocking { RepositoryLogin(ApiClientk()).loginUser(RequestLogin(phone, deviceId())) }!!.usuario!!
}

/** The first view below this one that shows the text. */
fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

