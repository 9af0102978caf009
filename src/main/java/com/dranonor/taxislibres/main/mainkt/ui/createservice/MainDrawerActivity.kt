/*
 * Runs the app's main screen with a side navigation drawer. onCreate picks a layout by
 * mobile-services flavor, wires the toolbar toggle, and fills the drawer header with a build-type
 * version label and a greeting built from the user's first name. Drawer selections open other
 * screens and then close the drawer, and back presses close an open drawer first. Each resume
 * clears the app's notification and, if the push token for the active services (Firebase or HMS)
 * is still null, requests one and stores it on Aplicacion. logOut clears the user fields on
 * Aplicacion and, after a two-second pause on a worker thread, restarts at LoginActivity with a
 * cleared task.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.BuildConfig
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.addressmanager.FavoriteAddressActivity
import com.dranonor.taxislibres.contact.ContactActivity
import com.dranonor.taxislibres.creditcard.listcard.ListCardActivitykt
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.history.paging.ServiceHistoryActivity
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.PersonaTarjetaResponse
import com.dranonor.taxislibres.profileuser.UserProfileActivity
import com.dranonor.taxislibres.psqtracking.listticket.ListTicketCreatedActivity
import com.dranonor.taxislibres.reservation.reservationlist.ReservationListActivity
import com.dranonor.taxislibres.tools.CheckVersion
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.CallFromApp
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException

import org.xms.g.utils.GlobalEnvSetting

/**
 * Open for subclassing, but onCreate always sets one of this class's own two layouts, so both
 * layouts must contain every id looked up below.
 */
open class MainDrawerActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    private var mNotificationManager: NotificationManager? = null

    /**
     * Both are assigned in initialView, and the editor is taken from these preferences;
     * handleListCardResponse writes through them.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var stringCreditCard: String? = null
    private var titleVersion: TextView? = null

    private lateinit var btnBack: ImageButton
    private var txtName: TextView? = null
    private var context: Context? = null
    private var settings: SharedPreferences? = null


    /**
     * Order matters: the layout must be set before any findViewById, and setSupportActionBar must
     * run before supportActionBar is read, or the !! calls below throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewLayout()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        context = applicationContext
        settings = PreferenceManager.getDefaultSharedPreferences(application)

        val codSgs = findViewById<TextView>(R.id.cod_sgs)
        codSgs.typeface = Typeface.createFromAsset(assets, "arial.ttf")

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle ties the toolbar's home button to opening and closing the drawer; syncState
        // after registering sets the icon to the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.setDrawerListener(toggle)
        toggle.syncState()
         supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Replaces the toggle's default indicator with the app's own menu icon.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.icon_menu)


        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // A null tint list keeps each menu icon's own colors instead of a uniform tint.
        navigationView.itemIconTintList = null

         // pInfo stays null if the package lookup fails, and then the version label is left as the
         // layout defines it.
         var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val headerView = navigationView.getHeaderView(0)

        if (pInfo != null) {
            titleVersion = headerView.findViewById(R.id.title_version)
            // The prefix names the build type; any build type other than debug or beta gets the
            // plain prefix.
            if (BuildConfig.BUILD_TYPE == "debug") {
                titleVersion!!.text = "Versión pruebas: " + pInfo.versionName
            } else if (BuildConfig.BUILD_TYPE == "beta") {
                titleVersion!!.text = "Versión Beta: " + pInfo.versionName
            } else {
                titleVersion!!.text = "Versión: " + pInfo.versionName
            }
        }


        txtName = headerView!!.findViewById(R.id.name_menu)

        val name: String?

        // First word of the user's name, from the login response or the stored user
        if (respLogin == null) {
            // Prefers the fresh login response and otherwise falls back to the stored user, where
            // any null link yields a null name. Only the part before the first space is kept, so
            // "AAA BBB" gives "AAA".
            name = Aplicacion.usuario?.usuario?.nombre?.split(" ")?.get(0)
        } else {
            name = respLogin!!.usuario!!.nombre?.split(" ")?.get(0)
        }

        val largeValida = name?.length

        // A first word longer than 12 characters is cut: chunked(12) on a 15-character word gives
        // pieces of 12 and 3, and get(0) keeps the 12. A null name goes to the else branch and
        // gets the placeholder.
        if (largeValida != null && largeValida > 12) {
            val valida = name!!.chunked(12).get(0)

            val hello = getString(R.string.que_tal_rafael, valida)

            // The string resource is parsed as HTML; the overload taking a mode flag exists only
            // from API 24 (N), so older devices use the single-argument form.
            val spannedHello =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(hello, Html.FROM_HTML_MODE_LEGACY)
                else Html.fromHtml(hello)
            txtName!!.text = spannedHello
        } else {
            val hello = getString(R.string.que_tal_rafael, name ?: "Usuario :)")

            val spannedHello =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(hello, Html.FROM_HTML_MODE_LEGACY)
                else Html.fromHtml(hello)
            txtName!!.text = spannedHello
        }

        // This header button only closes the drawer; it does not finish the activity.
        btnBack = headerView!!.findViewById(R.id.btn_back_menu)
        btnBack.setOnClickListener(View.OnClickListener {
                drawer.closeDrawer(GravityCompat.START)

        })



        initialView()


        //Transparente StatusBar.
        makeStatusBarTransparent(this)


        // Kept so onResume can cancel the app's notification; onResume always runs after onCreate,
        // so the field is set by then.
        mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        eventFirebaseAnalytics("menu_map")



    }



    /**
     * The notification is cancelled on every resume. Only the token request matching isHms runs,
     * and both are asynchronous, so the stored token can still be null right after this method
     * returns; a later resume asks again.
     */
    override fun onResume() {
        if (mNotificationManager != null) {
            mNotificationManager!!.cancel(Constants.ID_NOTIFICATION_TAXIS_LIBRES)
        }
        if (!GlobalEnvSetting.isHms() && Aplicacion.tokenFcm == null) {
            LogTaxisLibres.i(TAG, "TOKEN null INSTANCE: ")
            // Only a success listener is registered, so a failed request leaves tokenFcm null
            // until the next resume retries.
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { instanceIdResult ->
                    if (instanceIdResult != null) {
                        if (instanceIdResult.token != null) {
                            LogTaxisLibres.i(TAG, "TOKEN GET INSTANCE: " + instanceIdResult.token)
                            Aplicacion.tokenFcm = instanceIdResult.token!!
                        }
                    }
                }
        }



            if (GlobalEnvSetting.isHms() && Aplicacion.tokenHcm == null) {
                LogTaxisLibres.i(TAG, "TOKEN null INSTANCE: ")

                getToken()
            }

        super.onResume()
    }

    /**
     * Keeps the synchronous HMS token call off the main thread, reading the app id from the
     * AGConnect config under "client/app_id". A null token or an ApiException leaves tokenHcm
     * null, so the next onResume tries again. Each call starts a new thread.
     */
    fun getToken() {
        val context = this
        Thread {
            try {
                val appId = AGConnectServicesConfig.fromContext(context)
                    .getString("client/app_id")

                val token = HmsInstanceId.getInstance(context)
                    .getToken(appId, "HCM")

                if (token != null) {
                    LogTaxisLibres.i(TAG, "TOKEN GET INSTANCE: " + token)
                    Aplicacion.tokenHcm = token
                }
            } catch (e: ApiException) {
                LogTaxisLibres.e(TAG, "get token failed, $e")
            }
        }.start()
    }




    /**
     * Back first closes an open drawer; the default back behavior runs only when the drawer is
     * already closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }


    // onClick on Navigation Items
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Ids not listed here do nothing but still close the drawer and return true, so every tap
        // counts as handled. Some screens open through instance or companion helpers rather than
        // direct Intents, and reservations use a for-result helper.
        when (item.itemId) {
            R.id.nav_history -> ServiceHistoryActivity().onStartActivity(this)
            R.id.nav_reservation -> ReservationListActivity.onStartActivityForResult(this)
            R.id.nav_profile -> {
                val intentProfile = Intent(this, UserProfileActivity::class.java)
                startActivity(intentProfile)
            }
            R.id.nav_address_favorite -> FavoriteAddressActivity().onStartActivity(this)
            R.id.nav_send -> startActivity(Intent(this, ContactActivity::class.java))
            R.id.nav_help_center ->
            {
                ListTicketCreatedActivity.onStartActivity(this)
            }
            R.id.nav_call_purple_line -> {
                // Places the call through CallFromApp, then records an analytics event for it.
                CallFromApp.call(this, "155")
                eventFirebaseAnalytics("call_purple_line")
            }
            R.id.nav_payment -> ListCardActivitykt().startActivity(this)
            R.id.nav_share -> shareApp()
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)

        return true
    }




    /**
     * Builds a plain-text message from a string resource filled with the share link and offers it
     * through a system chooser titled "Comparte con".
     */
    private fun shareApp() {
        val msg = getString(R.string.message_share, CHROME_PLAY_SHORT_URL)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"

        intent.putExtra(Intent.EXTRA_TEXT, msg)
        startActivity(Intent.createChooser(intent, "Comparte con"))
    }


    /**
     * Keeps the cached card under the "tarjetaCredito" key in step with a card-list response. The
     * one exact fault text removes the cached entry, and an "OK" result with a masked number
     * replaces it with the whole response serialized as JSON. A null response changes nothing.
     * Both writes use commit, so they finish before this method returns.
     */
    private fun handleListCardResponse(response: PersonaTarjetaResponse?) {
        if (response != null) {
            if (response.faultError != null) {
                if (response.faultError == "Persona Sin Tarjetas en Modipay. Persona Sin Tarjetas en PayU.") {
                    preferences!!.edit().remove("tarjetaCredito").commit()
                }
            }

            if (response.resultado != null) {
                if (response.resultado == "OK") {
                    if (response.maskedNumber != null) {
                        val json = Gson().toJson(response)
                        editor!!.putString("tarjetaCredito", json)
                        editor!!.commit()
                    }
                }
            }

        }

    }


    /**
     * The version check runs only on release builds and only while the activity is not finishing.
     * The preferences and editor created afterwards back handleListCardResponse.
     */
    private fun initialView() {


        val checkVersion = CheckVersion(this)
        if(BuildConfig.BUILD_TYPE == "release")
        {
            if (! isFinishing()) {
                checkVersion.infoVersion()
            }
        }




        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        editor = preferences!!.edit()




    }


    /**
     * HMS devices get their own layout, and the other layout serves all remaining devices.
     */
    private fun setContentViewLayout() {
        if (GlobalEnvSetting.isHms()) {
            setContentView(R.layout.activity_main_hms)
        } else {
            setContentView(R.layout.activity_main_gms)
        }
    }

    /**
     * The progress dialog is shown first. Only a logged-in user is signed out: the login flag and
     * the cached user objects on Aplicacion are cleared, and timerExitSesion then finishes the
     * sign-out.
     */
    fun logOut() {
        showAlertDialog("Cerrando sesión...", this)
        if (Aplicacion.isUserLoggedIn()) {
            LogTaxisLibres.i(TAG, "*****************Preference Login*******************")
            Aplicacion.userLoggedIn(false)
            Aplicacion.usuario = null
            Aplicacion.usuarioK = null
            Aplicacion.dataUserVale = null

            timerExitSesion()
        }
    }

    /**
     * The finally block hides the dialog and opens login even if the two-second sleep is
     * interrupted. NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen
     * cannot return here.
     */
    private fun timerExitSesion() {
        val thread = Thread {
            try {
                try {
                    Thread.sleep(2000)
                } catch (e: Exception) {
                    e.message
                }
            } finally {
                hideAlertProgress()
                val intentLogin = Intent(this@MainDrawerActivity, LoginActivity::class.java)
                intentLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intentLogin)
            }
        }
        thread.start()
    }

    /**
     * Returns true without inflating anything, so this class adds no options-menu items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }


    companion object {
        /**
         * Tag for this class's log lines.
         */
        private val TAG = MainDrawerActivity::class.java.simpleName
        private const val CHROME_PLAY_SHORT_URL = "http://goo.gl/Ch5zVM"
    }
}
