package com.dranonor.taxislibres.ride

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.app.JobIntentService
import android.widget.TextView
import com.dranonor.taxislibres.Backend
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceRoomDatabase
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.placeDevice
import com.dranonor.taxislibres.service.ServiceJobService
import com.dranonor.taxislibres.storeSession
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the ride tests: the host's part (running enqueued jobs, letting time pass). */
object Ride {
    val app get() = RuntimeEnvironment.getApplication()

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Closes the screens a test opened, so their observers do not act in the next test. */
    fun closeAll() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        ServiceJobService.isEnable = false
    }

    /** Clears what outlives one test in the sandbox: the Room singleton and the polling flag. */
    fun reset() {
        ServiceJobService.isEnable = false
        Thread.sleep(1100)
        val instance = ServiceRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as ServiceRoomDatabase?)?.close()
        instance.set(null, null)
        app.deleteDatabase("service_database.sqlite")
        // A closed Room database reopens its file on the next query, so late writers of the last test may have refilled it.
        kotlin.concurrent.thread { ServiceRoomDatabase.getDatabase(app).clearAllTables() }.join()
        // The system creates the providers a manifest declares when the app starts; Picasso's gives it a context.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.dranonor.taxislibres.com.squareup.picasso")
        // JobIntentService keeps its enqueuer (and so the first test's JobScheduler) in a static map.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /** The host runs a ServiceJobService the app enqueued, as JobScheduler would. */
    fun runEnqueuedJobs() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        if (scheduler.allPendingJobs.none { it.id == 1002 }) return
        scheduler.cancel(1002)
        val service = Robolectric.buildService(ServiceJobService::class.java).create().get()
        ServiceJobService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent(app, ServiceJobService::class.java))
    }

    /** Lets wall and looper time pass (timers, coroutine delays), running jobs, until cond holds. */
    fun await(timeoutMillis: Long = 60_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            runEnqueuedJobs()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMillis ms")
            Thread.sleep(50)
        }
    }

    /** The stored ride the app observes. */
    fun stored(): ServiceBd? = ServiceRoomDatabase.getDatabase(app).serviceDao()!!.getService()

    /** A logged-in user on the main map in Bogotá, with the origin found. */
    fun openMain(phone: String, latitude: Double = 4.6097, longitude: Double = -74.0817): MainCreateServiceActivity {
        Backend.server
        storeSession(phone, "Ana Rojas")
        placeDevice(latitude, longitude)
        val act = Robolectric.buildActivity(MainCreateServiceActivity::class.java).also { opened += it }.setup().get()
        await { act.findViewById<TextView>(R.id.txt_address_origen).text.isNotEmpty() }
        return act
    }

    /** Requests a taxi without destination (taximeter), as the sheet's buttons do. */
    fun requestTaximeter(act: MainCreateServiceActivity) {
        act.findViewById<View>(R.id.btn_with_destination).performClick()
        act.findViewById<View>(R.id.view_bottom_sheet_request_service)
            .findViewById<View>(R.id.btn_request_service).performClick()
    }

    /** The searching dialog (CancelServiceBefore) once it shows. */
    fun searchingDialog(): android.app.Dialog? = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing && it.findViewById<View>(R.id.btn_cancel_service) != null }

    fun text(act: Activity, id: Int) = act.findViewById<TextView>(id).text.toString()
}
