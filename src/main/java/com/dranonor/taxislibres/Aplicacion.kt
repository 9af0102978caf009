/*
 * Keeps the app's per-user session data in the default SharedPreferences as simple values and Gson
 * JSON strings, and exposes it through static companion accessors that any screen can call.
 * `onCreate` must run first: it builds the Dagger component and sets the companion's context,
 * preferences and editor, which every accessor depends on. It then picks Huawei or Firebase
 * messaging at startup and stores the push token it receives through the same token setters. Most
 * writers stage changes on one shared Editor and flush them with `apply` or `commit`, while the
 * token, session, bond and reservation setters open a fresh editor each time.
 */
package com.dranonor.taxislibres

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import com.dranonor.taxislibres.addressfavorite.ModelAddressGps
import com.dranonor.taxislibres.di.ApplicationComponent
import com.dranonor.taxislibres.di.DaggerApplicationComponent
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.Usuario
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.voucher.DataUserVales
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import java.io.File
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import org.xms.g.utils.GlobalEnvSetting

/**
 * Android creates this class once per process, before any activity, so its companion state is
 * shared by the whole app for the life of the process.
 */
class Aplicacion : Application() {

    /**
     * Set in `onCreate`; calling `getComponent` before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var applicationComponent: ApplicationComponent

    companion object {
        /**
         * Assigned in `onCreate`; every companion getter reads it, so calling any of them earlier
         * throws `UninitializedPropertyAccessException`.
         */
        private lateinit var preferences: SharedPreferences
        /**
         * Held only in memory and never written to preferences, so it resets to false whenever the
         * process restarts.
         */
        var mFirsPlane: Boolean = false
        /**
         * In-memory copy of the chat list; null means it has not been loaded yet, or the last load
         * failed.
         */
        private var mensajesChat: ArrayList<Mensaje>? = null
        /**
         * The application context, kept so that `getFontAwesomeTypeface` can reach the assets
         * without a caller-supplied context.
         */
        private var context: Context? = null
        private var fontAwesome: Typeface? = null
        internal val TAG = Aplicacion::class.java.simpleName
        /**
         * One Editor shared by every companion writer; edits staged on it stay pending until the
         * next `apply` or `commit` on it, whichever method makes that call.
         */
        private lateinit var editor: SharedPreferences.Editor

        @JvmStatic
        fun getUsuario(): Usuario? {
            // The user is stored as JSON under "Usuario" and rebuilt on each call, so no cached
            // object is returned and changes to the result are not persisted without `setUsuario`.
            val jsonPrefe = preferences.getString("Usuario", null)
            val gson = Gson()

            return jsonPrefe?.let {
                try {
                    val usuario = gson.fromJson(jsonPrefe, Usuario::class.java)
                    //toda sesión se centra en Usuario, y usuario a tabla usuario
                    if (usuario?.usuario != null) {
                        if (usuario.usuario.nombre == null && usuario.usuario.email != null) {
                            // When only the email is present, the display name is taken from the
                            // text before the first "@", so an email of the form local@domain
                            // yields local.
                            usuario.usuario.nombre = usuario.usuario.email!!.split("@")[0]
                        }
                    }
                    return@let usuario
                } catch (e: Exception) {
                    LogTaxisLibres.e(TAG, e.message)
                    return@let null
                }
            }
        }

        @JvmStatic
        fun setUsuario(user: Usuario?) {
            // A non-null user is saved asynchronously with `apply`, but null removes the key with
            // a synchronous `commit`, so a logout is on disk when this returns.
            user?.let {
                LogTaxisLibres.i(TAG, "Set usuario: $user")
                val gson = Gson()
                try {
                    val jsonString = gson.toJson(user)
                    LogTaxisLibres.i(TAG, "Usuario Prefenreces: $jsonString")
                    editor.putString("Usuario", jsonString).apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } ?: run {
                LogTaxisLibres.i(TAG, "Remove user")
                editor.remove("Usuario").commit()
            }
        }

        fun getMensajesChat(): ArrayList<Mensaje>? {
            // Preferences are read only on the first call, or after the cache has been set to
            // null.
            if (mensajesChat == null) {
                val jsonMensajes = preferences.getString("msj_chat", null)
                LogTaxisLibres.i(TAG, "Mensajes Chat: $jsonMensajes")
                jsonMensajes?.let {
                    try {
                        val list = Gson().fromJson(jsonMensajes, Array<Mensaje>::class.java)
                        // Gson yields an array, which is copied into a mutable `ArrayList` so
                        // callers can add to the cached list.
                        mensajesChat = ArrayList(list.toList())
                    } catch (e: Exception) {
                        // After a parse failure the cache stays null, so this call returns null
                        // and the next call tries to parse again.
                        LogTaxisLibres.i(TAG, "Error: " + e.message)
                    }
                } ?: run {
                    // With no stored key, an empty list is cached and returned.
                    mensajesChat = ArrayList()
                }
            }
            return mensajesChat
        }

        fun setMensajesChat(mensajes: ArrayList<Mensaje>?) {
            mensajes?.let {
                val gson = Gson()
                try {
                    val jsonString = gson.toJson(mensajes)
                    editor.putString("msj_chat", jsonString).apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } ?: run {
                editor.remove("msj_chat").apply()
            }
            // The cache is replaced even when serialization fails; passing null clears the cache,
            // so the next get finds no key and returns an empty list.
            mensajesChat = mensajes
        }

        fun getLastCodeCity(): Int {
            // 0 stands for "no city stored", matching `setLastCodeCity`, which removes the key
            // instead of saving 0.
            return preferences.getInt("LAST_CITY", 0)
        }

        fun setLastCodeCity(cityCode: Int) {
            // Example: setting 5 stores 5 and `getLastCodeCity` returns 5; setting 0 removes the
            // key, and the getter falls back to its default of 0.
            if (cityCode != 0) {
                editor.putInt("LAST_CITY", cityCode).apply()
            } else {
                editor.remove("LAST_CITY").apply()
            }
        }

        @JvmStatic
        fun getDataUserVale(): DataUserVales? {
            val json = preferences.getString("data_user", null)
            // Unlike `getUsuario`, there is no try here, so malformed stored JSON throws out of
            // this method.
            return json?.let {
                return Gson().fromJson(json, DataUserVales::class.java)
            }
        }

        @JvmStatic
        fun setDataUserVale(dataUser: DataUserVales?) {
            dataUser?.let {
                val json = Gson().toJson(dataUser)
                editor.putString("data_user", json)
            } ?: run {
                editor.remove("data_user")
            }
            // Either branch only stages its change, and this single `apply` flushes it.
            editor.apply()
        }

        @JvmStatic
        fun setStateServicioFront(servicioFront: Boolean) {
            // Passing false removes the key, and the property getter reads it with a default of
            // false, so removing it and storing false read the same.
            if (servicioFront) {
                try {
                    editor.putBoolean("conductor_frente_confirmado", servicioFront).apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                editor.remove("conductor_frente_confirmado").apply()
            }
        }

        /**
         * Java-style accessors for the in-memory flag above.
         */
        fun getmFirsPlane(): Boolean {
            return mFirsPlane
        }

        fun setmFirsPlane(mFirsPlane: Boolean) {
            this.mFirsPlane = mFirsPlane
        }

        fun newMessageReceive() {
            editor.putBoolean("new_message", true).apply()
        }

        fun getThereMessageUnread(): Boolean {
            // Read and clear: the flag is reset to false on every call, so only the first call
            // after `newMessageReceive` returns true.
            val answer = preferences.getBoolean("new_message", false)
            editor.putBoolean("new_message", false).apply()
            return answer
        }

        fun getFontAwesomeTypeface(): Typeface? {
            if (fontAwesome == null) {
                // The typeface is loaded from the assets once and then reused; the `!!` throws if
                // this runs before `onCreate` has set the context.
                fontAwesome = Typeface.createFromAsset(context!!.assets, "fontawesome-webfont.ttf")
            }
            return fontAwesome
        }

        fun deleteInfoCreditLocal() {
            editor.remove("tarjetaCredito").commit()
        }

        fun getTokenFcm(): String? {
            // Returns the stored string, or null when the key is absent.
            return if (preferences.getString("GCMToken", null) != null) {
                preferences.getString("GCMToken", null)
            } else null
        }

        fun setTokenFcm(str: String?) {
            if (null != str) {
                // A fresh editor with `commit` writes synchronously and stays apart from the edits
                // staged on the shared editor.
                preferences.edit().putString("GCMToken", str).commit()
            } else {
                preferences.edit().remove("GCMToken").commit()
            }
        }

        @JvmStatic
        fun getTokenHcm(): String? {
            return if (preferences.getString("HMSToken", null) != null) {
                preferences.getString("HMSToken", null)
            } else null
        }

        @JvmStatic
        fun setTokenHcm(str: String?) {
            if (!str.isNullOrEmpty()){
                // The stored value is the token with a fixed prefix in front, and `getTokenHcm`
                // returns it with that prefix; null or empty input removes the key.
                val strHcm = "HUAWEI" + "USUARIO" + str
                preferences.edit().putString("HMSToken", strHcm).commit()
            } else {
                preferences.edit().remove("HMSToken").commit()
            }
        }

        fun getRespEstimaCost(): ResponseEstimateCost? {
            val json = preferences.getString("response_cost", null)
            LogTaxisLibres.i(TAG, "getRespEstimaCost: $json")
            return json?.let {
                return Gson().fromJson(json, ResponseEstimateCost::class.java)
            }
        }

        fun setRespEstimaCost(respCost: ResponseEstimateCost?) {
            respCost?.let {
                val json = Gson().toJson(it)
                editor.putString("response_cost", json).apply()
            } ?: run {
                editor.remove("response_cost").apply()
            }
        }

        fun setDetailsCostByService(idServicio: String?, detailsCost: DetailsCost?) {
            detailsCost?.let {
                val json = Gson().toJson(it)
                // The service id itself is the preference key, so each service's cost details sit
                // in their own entry beside the other keys in the same preferences file.
                editor.putString(idServicio, json).apply()
            } ?: run {
                editor.remove(idServicio).apply()
            }
        }

        fun getDetailsCostByService(idService: String?): DetailsCost? {
            val json = preferences.getString(idService, null)
            LogTaxisLibres.i(TAG, "getRespEstimaCost: $json")
            return json?.let {
                return Gson().fromJson(json, DetailsCost::class.java)
            }
        }

        @JvmStatic
        fun getUsuarioK(): ResponseLogin? {
            val jsonPrefe = preferences.getString("usuario_kuber", null)
            // There is no try here, so malformed JSON throws from Gson.
            return jsonPrefe?.let { Gson().fromJson(jsonPrefe, ResponseLogin::class.java) }
        }

        @JvmStatic
        fun setUsuarioK(user: ResponseLogin?) {
            user?.let {
                val jsonString = Gson().toJson(user)
                LogTaxisLibres.i(TAG, "Usuario Prefenreces: $jsonString")
                editor.putString("usuario_kuber", jsonString).apply()
            } ?: run {
                LogTaxisLibres.i(TAG, "Remove user")
                editor.remove("usuario_kuber").commit()
            }
        }

        fun userLoggedIn(logged: Boolean?) {
            logged?.let {
                // Null removes the flag, and `isUserLoggedIn` then reports false through its
                // default.
                editor.putBoolean("LoggedIn", it)
            } ?: run {
                editor.remove("LoggedIn")
            }
            editor.apply()
        }

        fun isUserLoggedIn(): Boolean {
            return preferences.getBoolean("LoggedIn", false)
        }

        fun getTokenSesion(): String? {
            return preferences.getString("sesion_token", null)
        }

        fun setTokenSesion(s: String?) {
            s?.let {
                preferences.edit().putString("sesion_token", s).commit()
            } ?: run {
                preferences.edit().remove("sesion_token").commit()
            }
        }

        fun getAddressLocationGps(): ModelAddressGps? {
            val jsonPrefe = preferences.getString("address_gps", null)
            return jsonPrefe?.let {
                LogTaxisLibres.i(TAG, "Address by location: $it")
                // The address is parsed again on every call; malformed JSON throws.
                Gson().fromJson(it, ModelAddressGps::class.java)
            }
        }

        fun setAddressLocationGps(modelAddressGps: ModelAddressGps?) {
            modelAddressGps?.let {
                val jsonString = Gson().toJson(modelAddressGps)
                LogTaxisLibres.i(TAG, "Address Gps Preferences: $jsonString")
                editor.putString("address_gps", jsonString).apply()
            } ?: run {
                LogTaxisLibres.i(TAG, "Remove address")
                editor.remove("address_gps").commit()
            }
        }

        fun getBondCode(): String? {
            return  preferences.getString("bond_code", null)
        }

        fun setBondCode(bond: String?) {
            bond?.let {
                preferences.edit().putString("bond_code", bond).commit()
            } ?: run {
                preferences.edit().remove("bond_code").commit()
            }
        }

        fun getReservationEnable(): Servicio? {
            return preferences.getString("reserva_activa", null)?.let {
                Gson().fromJson(it, Servicio::class.java)
            }
        }

        fun setReservationEnable(jsonStrReservation: String?) {
            jsonStrReservation?.let {
                // The raw JSON string is stored as given and only parsed when
                // `getReservationEnable` reads it back as a `Servicio`.
                preferences.edit().putString("reserva_activa", jsonStrReservation).commit()
            } ?: run {
                preferences.edit().remove("reserva_activa").commit()
            }
        }

        fun chatOpened(isOpen: Boolean?) {
            // Null leaves the stored flag unchanged, unlike the other setters, where null clears
            // the value.
            isOpen?.let {
                editor.putBoolean("chat_opened", it).apply()
            }
        }

        fun isChatOpened() = preferences.getBoolean("chat_opened", false)

        // The stored values above, in the property form that the screens use.
        var usuario: Usuario?
            @JvmName("usuarioProperty") get() = getUsuario()
            @JvmName("usuarioProperty") set(value) = setUsuario(value)
        var usuarioK: ResponseLogin?
            @JvmName("usuarioKProperty") get() = getUsuarioK()
            @JvmName("usuarioKProperty") set(value) = setUsuarioK(value)
        var dataUserVale: DataUserVales?
            @JvmName("dataUserValeProperty") get() = getDataUserVale()
            @JvmName("dataUserValeProperty") set(value) = setDataUserVale(value)
        /**
         * This getter keeps its default JVM name, since no function with that name exists; it
         * reads the key directly with a default of false.
         */
        var stateServicioFront: Boolean
            get() = preferences.getBoolean("conductor_frente_confirmado", false)
            @JvmName("stateServicioFrontProperty") set(value) = setStateServicioFront(value)
        var tokenFcm: String?
            @JvmName("tokenFcmProperty") get() = getTokenFcm()
            @JvmName("tokenFcmProperty") set(value) = setTokenFcm(value)
        var tokenHcm: String?
            @JvmName("tokenHcmProperty") get() = getTokenHcm()
            @JvmName("tokenHcmProperty") set(value) = setTokenHcm(value)
        var tokenSesion: String?
            @JvmName("tokenSesionProperty") get() = getTokenSesion()
            @JvmName("tokenSesionProperty") set(value) = setTokenSesion(value)
        var bondCode: String?
            @JvmName("bondCodeProperty") get() = getBondCode()
            @JvmName("bondCodeProperty") set(value) = setBondCode(value)
        var lastCodeCity: Int
            @JvmName("lastCodeCityProperty") get() = getLastCodeCity()
            @JvmName("lastCodeCityProperty") set(value) = setLastCodeCity(value)
        var respEstimaCost: ResponseEstimateCost?
            @JvmName("respEstimaCostProperty") get() = getRespEstimaCost()
            @JvmName("respEstimaCostProperty") set(value) = setRespEstimaCost(value)
        var addressLocationGps: ModelAddressGps?
            @JvmName("addressLocationGpsProperty") get() = getAddressLocationGps()
            @JvmName("addressLocationGpsProperty") set(value) = setAddressLocationGps(value)
        var reservationEnable: Servicio?
            @JvmName("reservationEnableProperty") get() = getReservationEnable()
            /**
             * The `Servicio` is turned into JSON here so that the string-based setter can store
             * it.
             */
            @JvmName("reservationEnableProperty") set(value) = setReservationEnable(value?.let { Gson().toJson(it) })
        val isChatOpened: Boolean
            @JvmName("isChatOpenedProperty") get() = isChatOpened()
        val thereMessageUnread: Boolean
            /**
             * Every read of this property clears the unread flag, as `getThereMessageUnread` does.
             */
            @JvmName("thereMessageUnreadProperty") get() = getThereMessageUnread()
        val isUserLoggedIn: Boolean
            @JvmName("isUserLoggedInProperty") get() = isUserLoggedIn()
    }

    override fun onCreate() {
        super.onCreate()
        // The Dagger component is built first so that `getComponent` works for anything started
        // after `onCreate`.
        this.applicationComponent = DaggerApplicationComponent.factory().create(this)
        context = this.applicationContext
        // Preferences and the editor are set before any token request starts, because the token
        // callbacks store their results through the companion setters.
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        editor = preferences.edit()
        // The environment is initialised before `isHms` is asked which messaging service to use.
        GlobalEnvSetting.init(this,null)
        if (GlobalEnvSetting.isHms()){
            // On HMS only the Huawei token is requested, and the Maps file cleanup below does not
            // run.
            getToken()
        } else {
            // The Firebase token arrives asynchronously, so `onCreate` returns before it is
            // stored.
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId.instanceId
                .addOnSuccessListener { instanceIdResult ->
                    if (instanceIdResult?.token != null) {
                        val deviceToken: String = instanceIdResult.token
                        LogTaxisLibres.i(TAG, "FCM token: $deviceToken")
                        setTokenFcm(deviceToken)
                    }
                }

            fixBugGoogleMaps()
        }
    }

    /**
     * Hands the component built in `onCreate` to callers that need injection.
     */
    fun getComponent(): ApplicationComponent {
        return applicationComponent
    }

    private fun getToken() {
        // `HmsInstanceId.getToken` blocks, so it runs on a new background thread instead of the
        // main thread.
        Thread {
            try {
                // read from agconnect-services.json
                val appId = AGConnectServicesConfig.fromContext(applicationContext).getString("client/app_id")
                // Only a non-empty token is saved; a null or empty result leaves the stored HMS
                // token unchanged.
                HmsInstanceId.getInstance(applicationContext).getToken(appId, "HCM")?.let {
                    if (!TextUtils.isEmpty(it)) {
                        LogTaxisLibres.i(TAG, "HMS token: $it")
                        setTokenHcm(it)
                    }
                }
            } catch (e: ApiException) {
                // Only `ApiException` is caught here, and it is just logged.
                Log.e(TAG, "get token failed, $e")
            }
        }.start()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this)
    }

    /**
     * Deletes the Google Maps "ZoomTables.data" file once.
     */
    private fun fixBugGoogleMaps() {
        // The marker lives in its own "google_bug" preferences file, apart from the default
        // preferences used by the companion.
        val preferences = getSharedPreferences("google_bug", MODE_PRIVATE)
        // Once the marker exists, later launches return at once, so the deletion runs only once
        // per install.
        if (preferences.contains("fixed")) {
            return
        }
        // `delete` returns false when the file does not exist, and the marker is written either
        // way.
        val wrongFile = File(filesDir, "ZoomTables.data")
        wrongFile.delete()
        preferences.edit()
            .putBoolean("fixed", true)
            .apply()
    }

}
