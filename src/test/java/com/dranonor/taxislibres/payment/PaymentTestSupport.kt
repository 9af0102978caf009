package com.dranonor.taxislibres.payment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.deviceId
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.model.modelkt.RequestRegisterCard
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.placeDevice
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.storeSession
import com.dranonor.taxislibres.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

val repo get() = RepositoryTaxisLibres()

/**
 * A logged-in user whose e-mail is linked, at the backend and in the session, with the session
 * token that the map screen keeps after refreshing the session. Returns the user's idCentral.
 */
fun userWithEmail(phone: String): String {
    storeSession(phone, "Ana Rojas")
    val session = Aplicacion.usuarioK!!
    val user = session.usuario!!
    val email = "rider$phone@example.com"
    runBlocking { repo.updateUser(RequestUpdateUser(null, null, email, null, user.id, null, null, null)) }
    user.email = email
    Aplicacion.usuarioK = session
    Aplicacion.tokenSesion = session.token
    return user.idCentral
}

/** A card stored for the user as the register screen stores it; returns the code to validate it. */
fun storedCard(idCentral: String, number: String, brand: String = "VISA"): Int = runBlocking {
    repo.registerCard(RequestRegisterCard(brand, number, "3000000000", "123", "Calle 1 # 2-3", "a@example.com",
        12, 30, idCentral.toInt(), "1010101010", "Ana", "Ana"))!!.value
}

fun validatedCard(idCentral: String, number: String, brand: String = "VISA") {
    val value = storedCard(idCentral, number, brand)
    runBlocking { repo.enableCreditCard(idCentral, number.takeLast(4), value.toString()) }
}

/** The main map screen of a logged-in user. */
fun mapScreen(): MainCreateServiceActivity {
    placeDevice()
    return Robolectric.buildActivity(MainCreateServiceActivity::class.java).setup().get()
}

/** The intent of the latest request to start an activity of this type (requests for others are dropped). */
fun started(type: Class<out Activity>): Intent {
    var found: Intent? = null
    waitUntil {
        while (found == null) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            if (next.component?.className == type.name) found = next
        }
        found != null
    }
    return found!!
}

fun <T : Activity> launch(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

/** Hands what [from] finished with back to [to], which had asked for it with [request]. */
fun deliverResult(from: Activity, to: Activity, request: Intent) {
    assertTrue(from.isFinishing)
    shadowOf(to).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)
}

fun EditText.type(keys: String) = keys.forEach { append(it.toString()) }

fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Waits for the dialog shown last to show [text]; returns all its texts. */
fun awaitDialog(text: String): List<String> {
    val shown = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } }
    try {
        waitUntil { shown()?.contains(text) == true }
    } catch (e: AssertionError) {
        throw AssertionError("no dialog shows \"$text\"; the last one shows ${shown()}")
    }
    return shown()!!
}

fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

/** The rows of a list once [count] of them are laid out. */
fun rowsOf(list: RecyclerView, count: Int): List<View> {
    waitUntil { list.adapter!!.itemCount == count && (0 until count).all { list.findViewHolderForAdapterPosition(it) != null } }
    return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}
