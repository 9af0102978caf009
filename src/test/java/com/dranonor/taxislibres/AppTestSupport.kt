package com.dranonor.taxislibres

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import backend.BackendServer
import com.dranonor.taxislibres.login.RepositoryLogin
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.model.login.RequestLogin
import kotlinx.coroutines.runBlocking
import org.xms.g.utils.GlobalEnvSetting
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backend stand-in, started once on a free loopback port; the app's one setting points at it. */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty(ApiClientk.BACKEND_SETTING, it.baseUrl()) }
    }
}

/** Runs the main looper until the condition holds, giving background threads time in between. */
fun waitUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** This device's id, which the app sends as its login code; the host gives the device one. */
fun deviceId(): String {
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID)?.let { return it }
    Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    return deviceId()
}

/**
 * A user the backend knows on this device, logged in the way LoginActivity leaves it after LU05:
 * the answer kept as usuarioK and the LoggedIn flag set.
 */
fun storeSession(phone: String, name: String) {
    Backend.server.seedUser(phone, name, deviceId())
    val response = runBlocking { RepositoryLogin(ApiClientk()).loginUser(RequestLogin(phone, deviceId())) }
    Aplicacion.usuarioK = response!!
    Aplicacion.userLoggedIn(true)
}

/** Starts the activity the app asked for last, as the host would. */
fun startNext(): Activity {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The device the app runs on: location allowed, and a GPS fix in Bogotá (or the given point). */
fun placeDevice(latitude: Double = 4.6097, longitude: Double = -74.0817) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
    }
    val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).simulateLocation(fix)
}

/** The device as a Huawei phone with HMS Core and without Google Play services: the app's HMS path. */
fun useHms() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.huawei.hwid"
        applicationInfo = ApplicationInfo().apply { packageName = "com.huawei.hwid" }
    })
    GlobalEnvSetting.init(app, null)
}

/** Back to the default GMS path, for the tests that follow in this sandbox. */
fun useGms() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).deletePackage("com.huawei.hwid")
    GlobalEnvSetting.init(app, null)
}
