package com.dranonor.taxislibres.resv

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.placeDevice
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.storeSession
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

val app get() = RuntimeEnvironment.getApplication()

/** A fresh rider of the backend, logged in on this device; local databases start empty. */
fun freshRider(): String {
    for (db in listOf("history.dbservicehistoryroom.ServicesHistoryRoomDatabase", "main.mainkt.dbserviceroom.ServiceRoomDatabase",
            "addressfavorite.dbfavoriteroom.AddressRoomDatabase", "historyservicedetails.dbservicedetails.ServiceDetailsRoomDataBase")) {
        Class.forName("com.dranonor.taxislibres.$db").getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
    // The host creates the providers the manifest declares before the app runs.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.dranonor.taxislibres.com.squareup.picasso")
    Backend.server.setTimeScale(1.0)
    val phone = "31" + (10_000_000 + (Math.random() * 89_999_999).toLong())
    storeSession(phone, "Ana Rojas")
    return phone
}

val legado: Int get() = Aplicacion.usuarioK!!.usuario!!.idCentral!!.toInt()

/** Runs the main looper and the clock it keeps until the condition holds. */
fun waitFor(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** The main map screen with the origin located, as the app opens it for a logged-in rider. */
fun startMain(): MainCreateServiceActivity {
    placeDevice()
    val main = Robolectric.buildActivity(MainCreateServiceActivity::class.java).setup().get()
    waitFor { prop(main, "addressStart") != null }
    return main
}

fun drawer(main: Activity, item: Int): Activity {
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    return startNext()
}

/** Starts the activity the app asked for last, as the host would. */
fun startNext(): Activity {
    var intent: Intent? = null
    waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent!!.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** A property of the app's object, read the way its own getter does. */
fun prop(target: Any, name: String): Any? {
    var type: Class<*>? = target.javaClass
    while (type != null) {
        type.declaredMethods.firstOrNull { it.name == "get" + name.replaceFirstChar { c -> c.uppercase() } && it.parameterCount == 0 }
            ?.let { return it.apply { isAccessible = true }.invoke(target) }
        type = type.superclass
    }
    throw NoSuchMethodException(name)
}

fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun openDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

fun dialogWith(text: String): Dialog? = openDialogs().lastOrNull { d -> texts(d.window!!.decorView).any { text in it } }

/** Presses the positive button of the open alert showing this text. */
fun confirm(text: String) {
    waitFor { dialogWith(text) != null }
    dialogWith(text)!!.findViewById<View>(R.id.btnO).performClick()
}

/** The rows a list shows, each as its texts. */
fun rows(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { texts(list.getChildAt(it)) }

/** A reservation of this rider from Bogotá centre, without destination, paid in cash. */
fun reservation(minutesAhead: Int) = Servicio().apply {
    usuario = legado
    telefonoOrigen = Aplicacion.usuarioK!!.usuario!!.celular
    nombreUsuario = "Ana Rojas"
    latitud = 4.6097
    longitud = -74.0817
    direccionPrincipal = "CALLE 26 # 13-19"
    procesoJBPM = "33"
    medioPago = "EFECTIVO"
    tipoServicio = "NORMAL"
    origen = "APP"
    propina = 0.0
    fechaReserva = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00").format(Date(System.currentTimeMillis() + minutesAhead * 60_000L))
}

fun createReservation(minutesAhead: Int): Servicio =
    runBlocking { RepositoryTaxisLibres().createReservation(reservation(minutesAhead)) }!!.respuestaReserva

fun reservationState(id: String): String? = runBlocking { RepositoryTaxisLibres().getReservationById(id) }?.respuestaReserva?.estadoReserva

/** A ride run through the backend to its end, with a tip; its details as the backend keeps them. */
fun finishedRide(): Int {
    Backend.server.setTimeScale(0.001)
    val ride = runBlocking { RepositoryTaxisLibres().createService(reservation(0).apply { fechaReserva = null; estado = "NUEVO"; propina = 2000.0 }) }!!.body()!!
    waitFor(60_000) { runBlocking { RepositoryTaxisLibres().getServiceDetails(ride.id.toString()) }?.estado == "CUMPLIDO" }
    Backend.server.setTimeScale(1.0)
    return ride.id
}
