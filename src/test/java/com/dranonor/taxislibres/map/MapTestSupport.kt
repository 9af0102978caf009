package com.dranonor.taxislibres.map

import android.app.Activity
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.AddressRoomDatabase
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceRoomDatabase
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.placeDevice
import com.dranonor.taxislibres.service.NearDriverService
import com.dranonor.taxislibres.splash.SplashActivity
import com.dranonor.taxislibres.startNext
import com.dranonor.taxislibres.storeSession
import com.dranonor.taxislibres.waitUntil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.huawei.hms.maps.HuaweiMap
import org.junit.Assert.assertTrue
import org.xms.g.utils.GlobalEnvSetting
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale

// Points of the backend stand-in's gazetteer (Lupap/Google reverse geocoding answer within 3 km).
val PLAZA_BOLIVAR = 4.5981 to -74.0760
val MUSEO_DEL_ORO = 4.6019 to -74.0721

/**
 * Plays the host's job scheduler for the nearby-cars job the app scheduled: creates the service
 * and hands it its work, the point the app asked about.
 */
fun runNearDriverJob(at: Pair<Double, Double>) {
    val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
    assertTrue(scheduler.allPendingJobs.any { it.service.className == NearDriverService::class.java.name })
    val service = Robolectric.buildService(NearDriverService::class.java).create().get()
    JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        .invoke(service, Intent().putExtra("latitude", at.first).putExtra("longitude", at.second))
}

/** A freshly installed app: no databases left from earlier runs in this JVM, no nearby-car job running. */
fun freshInstall() {
    val app = RuntimeEnvironment.getApplication()
    for (db in listOf(AddressRoomDatabase::class.java, ServiceRoomDatabase::class.java)) {
        db.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
    Thread {
        AddressRoomDatabase.getDatabase(app).clearAllTables()
        ServiceRoomDatabase.getDatabase(app).clearAllTables()
    }.apply { start() }.join()
    NearDriverService.isEnable = false
    NearDriverService.carsNearMe = MutableLiveData()
    // A new process has no job enqueuer yet; the next one takes this run's job scheduler.
    (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}


/** A logged-in user opens the app at the given point and reaches the main map. */
fun openMainMap(at: Pair<Double, Double> = PLAZA_BOLIVAR): MainCreateServiceActivity {
    storeSession("3104445566", "Ana Rojas")
    placeDevice(at.first, at.second)
    val app = RuntimeEnvironment.getApplication()
    Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    waitUntil { shadowOf(app).peekNextStartedActivity() != null }
    return startNext() as MainCreateServiceActivity
}

/** Opens the main map and waits for the origin address the app looked up. */
fun mainMapWithOrigin(at: Pair<Double, Double> = PLAZA_BOLIVAR): MainCreateServiceActivity =
    openMainMap(at).also { main -> waitUntil { main.text(R.id.txt_address_origen).isNotEmpty() } }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Once the app has asked for a screen of this kind, the host starts it. */
inline fun <reified T : Activity> next(): T {
    waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == T::class.java.name }
    return startNext() as T
}

/** Lets the main looper's clock run on, for the app's delayed work. */
fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Once this screen has finished, its result reaches the screen that asked for it. */
fun Activity.handBackTo(caller: Activity) {
    waitUntil { isFinishing }
    shadowOf(caller).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** The rows a list shows, laid out on a phone-sized screen. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    return (0 until childCount).map { getChildAt(it) }
}

/** Types the query in the address search and waits for the suggestions it shows. */
fun Activity.search(query: String): List<View> {
    findViewById<EditText>(R.id.edit_address).setText(query)
    val list = findViewById<RecyclerView>(R.id.recycler_view_address)
    waitUntil { list.rows().isNotEmpty() }
    return list.rows()
}

/** Types the query and taps the suggestion with this text; gives the city line that row showed. */
fun Activity.pickSuggestion(query: String, suggestion: String): String {
    findViewById<EditText>(R.id.edit_address).setText(query)
    val list = findViewById<RecyclerView>(R.id.recycler_view_address)
    waitUntil { list.rows().any { it.text(R.id.txt_address) == suggestion } }
    val row = list.rows().first { it.text(R.id.txt_address) == suggestion }
    row.performClick()
    return row.text(R.id.txt_city)
}

/** From the main screen's destination sheet: search, pick, and back on the map once the route is drawn. */
fun MainCreateServiceActivity.chooseDestination(query: String, suggestion: String): String {
    findViewById<View>(R.id.layout_address_destination).performClick()
    val enter = next<EnterAddressDestination>()
    val city = enter.pickSuggestion(query, suggestion)
    enter.handBackTo(this)
    later(800)
    return city
}

fun googleMap(activity: FragmentActivity): GoogleMap {
    var map: GoogleMap? = null
    (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
    waitUntil { map != null }
    return map!!
}

fun huaweiMap(activity: FragmentActivity): HuaweiMap {
    var map: HuaweiMap? = null
    (activity.supportFragmentManager.findFragmentById(R.id.huaweimap) as com.huawei.hms.maps.SupportMapFragment).getMapAsync { map = it }
    waitUntil { map != null }
    return map!!
}

fun gLatLng(p: Pair<Double, Double>) = com.google.android.gms.maps.model.LatLng(p.first, p.second)

/** The markers standing at this point, oldest first. */
fun GoogleMap.markersAt(p: Pair<Double, Double>) =
    getMarkersForRun().filter { it.position.latitude == p.first && it.position.longitude == p.second }

/** The platform geocoder the main screen's address look-up asks once Lupap has nothing. */
fun MainCreateServiceActivity.geocoderAnswers(line: String, at: Pair<Double, Double>) {
    val geocoder = ReflectionHelpers.getField<Geocoder>(mainViewModel!!.repository, "geocoder")
    shadowOf(geocoder).setFromLocation(listOf(Address(Locale.getDefault()).apply {
        setAddressLine(0, line)
        latitude = at.first
        longitude = at.second
    }))
}

/** The texts of the dialog shown last. */
fun latestDialogTexts(): List<String> {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    return texts(dialog.window!!.decorView)
}
