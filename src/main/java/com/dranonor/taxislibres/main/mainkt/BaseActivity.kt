/*
 * Base for the app's activities that holds one shared dialog, a local broadcast hookup, analytics
 * helpers and a point-to-city lookup. Each show method dismisses the dialog in the alert field
 * before creating and storing a new one. Subclasses list actions with registerReceiver, and
 * onResume then registers the receiver with those actions. onPause unregisters it, and the
 * receiver hands each intent that has an action to processEvent. onCreate must run before the
 * event methods, because it sets the lateinit analytics fields they use.
 */
package com.dranonor.taxislibres.main.mainkt

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.polygons.CitiesColombia
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.analytics.HiAnalyticsTools
import java.util.Locale
import org.xms.g.utils.GlobalEnvSetting

@Suppress("DEPRECATION")
abstract class BaseActivity : AppCompatActivity() {

    private val TAG = BaseActivity::class.java.simpleName
    /**
     * The one dialog this activity tracks at a time; a show method must dismiss it before
     * reassigning, or the old dialog can no longer be reached.
     */
    private var alert: AlertDialog? = null

    lateinit var builder: AlertDialog.Builder
    /**
     * Copy of Aplicacion.usuarioK; configNewUser assigns it only when usuarioK is non-null, so an
     * earlier value is kept otherwise.
     */
    var respLogin: ResponseLogin? = null
    var crashlytics: FirebaseCrashlytics? = null
    /**
     * Null until a subclass calls registerReceiver; while it is null, onResume registers nothing.
     */
    private var filter: IntentFilter? = null
    /**
     * Set only on HMS builds; the event methods read it only under the same isHms check.
     */
    private lateinit var instance: HiAnalyticsInstance

    protected fun configNewUser() {
        if (Aplicacion.usuarioK != null) {
            respLogin = Aplicacion.usuarioK
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so a login finished in another activity is
        // picked up here.
        configNewUser()

        if (filter != null) {
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                receiver,
                filter!!
            )
        }

        // Marks the app as in the foreground; onPause clears the flag.
        Aplicacion.setmFirsPlane(true)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver gets no broadcasts while the
        // activity is paused.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
        Aplicacion.setmFirsPlane(false)
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (GlobalEnvSetting.isHms()) {
            // Enable the SDK debug mode
            HiAnalyticsTools.enableLog()
            instance = HiAnalytics.getInstance(this)
        }
        // Must be set before eventFirebaseAnalytics or eventAndParamsFirebaseAnalytics is called,
        // since both read this lateinit field.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        configNewUser()
        configCrashlytics()
    }

    /**
     * Shows a non-cancelable progress dialog with the message in layout_progress's loading_msg
     * view; it stays until hideAlertProgress or another show call dismisses it. A null activity
     * throws at the first line.
     */
    fun showAlertDialog(message: String, activity: Activity?) {
        this.activity = activity!!
        builder = AlertDialog.Builder(activity)
        val layoutInflater = layoutInflater

        @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.layout_progress,
            null)
        val txtLoading = dialogView.findViewById<TextView>(R.id.loading_msg)
        txtLoading.text = message

        builder.setView(dialogView)

        // Must come before builder.create() reassigns alert, while the field still points at the
        // old dialog.
        hideAlertProgress()
        alert = builder.create()
        alert!!.setCancelable(false)

        if (this.alert != null && (activity != null && !activity.isFinishing)) {
            if (this.alert != null && !this.alert!!.isShowing) {
                LogTaxisLibres.i(TAG, "ShowAlert")
                this.alert!!.dismiss()
                this.alert!!.show()
            }
        }
    }

    /**
     * Shows a titled message with one ACEPTAR button that dismisses it; the dialog is not
     * cancelable, so that button is the way to close it. On API 17 and up, nothing is shown if the
     * activity is already destroyed.
     */
    fun showAlertMessage(message: String, activity: Activity?) {
        this.activity = activity!!
        builder = AlertDialog.Builder(activity)
        builder.setView(null)
        builder.setTitle("Taxis Libres")
        builder.setMessage(message)
        builder.setPositiveButton("ACEPTAR")
        { _, _ -> hideAlertProgress() }
        // Dismiss the previous dialog before the field is replaced, as in showAlertDialog.
        hideAlertProgress()
        this.alert = builder.create()
        if (null != this.alert && activity != null) {
            if (!activity.isFinishing && !alert!!.isShowing) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed) {
                        alert!!.setCancelable(false)
                        alert!!.show()
                    }
                } else {
                    alert!!.setCancelable(false)
                    alert!!.show()
                }
            }
        }
    }

    /**
     * Works like showAlertMessage, but the button also calls btn.positiveBtn after dismissing the
     * dialog; a null btn just dismisses it.
     */
    fun showAlertMessageWithCallback(message: String,
                                     activity: Activity?, btn: ButtonPositiveNegativeAlert?) {
        this.activity = activity!!
        builder = AlertDialog.Builder(activity)
        builder.setView(null)
        builder.setTitle("Taxis Libres")
        builder.setMessage(message)
        builder.setPositiveButton("ACEPTAR") { _, _ ->
            hideAlertProgress()
            if (btn != null) {
                btn.positiveBtn()
            }
        }
        hideAlertProgress()
        alert = builder.create()
        alert!!.setCancelable(false)
        if (this.alert != null && activity != null) {
            if (!activity.isFinishing && !alert!!.isShowing) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed) {
                        alert!!.show()
                    }
                } else {
                    alert!!.show()
                }
            }
        }
    }

    /**
     * Dismisses the current dialog unless this activity is finishing; the field keeps its
     * reference afterwards.
     */
    fun hideAlertProgress() {
        if (!isFinishing) {
            if (alert != null) {
                alert!!.dismiss()
            }
        }
    }

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Logs the event to Firebase Analytics and triggers in-app messaging for the same event name;
     * on HMS it also sends it to HiAnalytics.
     */
    fun eventFirebaseAnalytics(event: String) {
        mFirebaseAnalytics.logEvent(event, null)
        FirebaseInAppMessaging.getInstance().triggerEvent(event)

        if (GlobalEnvSetting.isHms()) {
            instance.onEvent(event, null)
        }
    }

    /**
     * Attaches one string parameter to the event; unlike eventFirebaseAnalytics it does not
     * trigger in-app messaging.
     */
    fun eventAndParamsFirebaseAnalytics(event: String, nameParam: String, valueParam: String) {
        val bundle = Bundle()
        bundle.putString(nameParam, valueParam)

        mFirebaseAnalytics.logEvent(event, bundle)

        if (GlobalEnvSetting.isHms()) {
            instance.onEvent(event, bundle)
        }
    }

    // region receiver
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Intents without an action are dropped, so processEvent only gets intents that have
            // one.
            if (intent.action != null) {
                LogTaxisLibres.i("ReceiverActivity", "onReceive - action: $action")
                processEvent(intent)
            }
        }
    }

    /**
     * Actions collect in the filter used at the next onResume, and repeated calls add to them
     * rather than replace them. A call made after onResume takes effect only after the next pause
     * and resume.
     */
    open fun registerReceiver(vararg actions: String) {
        if (filter == null) {
            filter = IntentFilter()
        }
        for (action in actions) {
            filter!!.addAction(action)
        }
    }

    /**
     * Override point for handling broadcasts; LocalBroadcastManager delivers them on the main
     * thread.
     */
    open fun processEvent(intent: Intent) {}
    private var activity: Activity? = null

    /**
     * Reads and parses the asset on every call; if the file is missing or the JSON fails to parse,
     * it logs a warning and returns null.
     */
    private fun readerCityColombia() : CitiesColombia? {
        return try {
            val json = applicationContext.assets.open("polygons-city-colombia.json")
                .bufferedReader().use { it.readText() }
            val gson = Gson()
            gson.fromJson(json, CitiesColombia::class.java)
        } catch (ex: Exception) {
            LogTaxisLibres.w(TAG, "Exception = " + ex.message)
            null
        }
    }

    /**
     * Returns the description of the first placemark whose polygon contains the point, or 0 if
     * none does or the asset can't be read. Coordinates are "|"-separated "lat,lng" pairs; for
     * example "4.6,-74.1|4.7,-74.0|4.6,-74.0" gives three vertices.
     */
    protected fun getCodeCityByLocation(lat: Double, lng: Double): Int {
        val citiesColombia = readerCityColombia()
        val decodePolygon: MutableList<LatLng> = mutableListOf()
        val location = LatLng(lat, lng)

        if (citiesColombia != null) {
            for (placemark in citiesColombia.folder.placemark) {
                val coordinates = placemark.polygon.outerBoundaryIs.linearRing.coordinates.trim()
                val split = coordinates.split("|")

                // One list is reused for every placemark, so it is emptied before each polygon is
                // built.
                decodePolygon.clear()
                for (pos in split) {
                    val locA = pos.split(",")
                    val lat1 = locA[0].toDouble()
                    val lng1 = locA[1].toDouble()
                    decodePolygon.add(LatLng(lat1, lng1))
                }

                // With geodesic set to true, the polygon edges are treated as great-circle
                // segments.
                val contain = PolyUtil.containsLocation(location, decodePolygon, true)
                LogTaxisLibres.i(TAG,
                    "Code City By Location " + placemark.name + " " + placemark.description +
                            " $contain ")

                if (contain) {
                    // The description must hold an integer here, since toInt throws on anything
                    // else.
                    return placemark.description.toInt()
                }
            }
        }
        return 0
    }

    /**
     * Callback used by showAlertMessageWithCallback's button.
     */
    interface ButtonPositiveNegativeAlert {
        fun positiveBtn()
        fun negativeBtn()
    }

    /**
     * Offers to open this app's system settings page: Aceptar opens it and Cancelar closes the
     * dialog. It builds its own dialog and does not touch the alert field.
     */
    protected fun alertSettings(activity: Activity, msg: String?, packageName: String) {
        val titleMessage = activity.resources.getString(R.string.app_name)

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(titleMessage)
        builder.setMessage(msg)
        builder.setNegativeButton("Cancelar") { dialog, _ -> dialog.dismiss() }
        builder.setPositiveButton("Aceptar") { _, _ -> openSettings(activity, packageName) }
        builder.show()
    }

    private fun openSettings(activity: Activity, packageName: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package-scheme URI selects which app's details page the settings screen opens.
        val uri: Uri = Uri.fromParts("package", packageName, null)

        intent.data = uri
        activity.startActivity(intent)
    }

    /**
     * Both branches return Settings.Secure.ANDROID_ID.
     */
    fun getDeviceId(context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val tm = context.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    /**
     * Reports the mobile services platform the build runs on, not the device maker.
     */
    protected fun getClientOs() : String {
        return if (GlobalEnvSetting.isHms()) {
            "HUAWEI"
        } else {
            "ANDROID"
        }
    }

    /*
    * Associate the logged-in user with crash reports.
    * */
    private fun configCrashlytics() {
        // Sets a Crashlytics user ID only when idCentral is present; otherwise this method leaves
        // crashlytics unset.
        if (Aplicacion.usuarioK != null && Aplicacion.usuarioK?.usuario != null &&
            Aplicacion.usuarioK?.usuario?.idCentral != null) {

            crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics?.setUserId("user_" + Aplicacion.usuarioK?.usuario?.idCentral)
        }
    }

    /**
     * Returns the consumer friendly device name
     */
    protected fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive: manufacturer "Maker" with model "Maker X1" gives "MAKER
        // X1", and with model "X1" gives "MAKER X1". With model "maker X1" it gives "MAKER maker
        // X1".
        return if (model.startsWith(manufacturer)) {
            model.uppercase(Locale.getDefault())
        } else {
            manufacturer.uppercase(Locale.getDefault()) + " " + model
        }
    }
}
