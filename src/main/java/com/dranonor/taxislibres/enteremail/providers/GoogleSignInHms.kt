/*
 * Runs Google sign-in as an OAuth authorization-code flow through AppAuth. AppAuthGoogleSignIn
 * starts the browser request, and AppAuth sends the result to SelectEmailActivity with a custom
 * action. That activity must give its intent to checkIntent, which handles the result once and
 * exchanges the code for tokens. The email is then read from the ID token payload and sent to the
 * context, which must implement AccountUserHuawei. When the backend system property is set, both
 * endpoints and the token connection point at the backend instead of Google.
 */
package com.dranonor.taxislibres.enteremail.providers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import com.dranonor.taxislibres.enteremail.SelectEmailActivity
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.tools.LogTaxisLibres
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse
import net.openid.appauth.connectivity.ConnectionBuilder
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import org.json.JSONException
import org.json.JSONObject

class GoogleSignInHms(val context: Context) {

    /**
     * Both endpoints are fixed at construction, so the backend property must be set before this
     * object is created.
     */
    private val AUTH_ENDPOINT = endpoint("https://accounts.google.com/o/oauth2/v2/auth", "authorize")
    private val TOKEN_ENDPOINT = endpoint("https://www.googleapis.com/oauth2/v4/token", "token")
    private val REDIRECT_URI = "com.dranonor.taxislibres:/oauth2callback"

    private var action = "APPAUTH.HANDLE_AUTHORIZATION_RESPONSE"
    var authorizationService: AuthorizationService? = null
    private var clientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"
    private val USED_INTENT = "USED_INTENT"
    private val TAG = GoogleSignInHms::class.java.simpleName
    private lateinit var accountUser: AccountUserHuawei

    /** The Google endpoint, or with the backend setting the stand-in's oauth/ path. */
    private fun endpoint(own: String, path: String): String =
        System.getProperty(ApiClientk.BACKEND_SETTING)?.let { ApiClientk.baseUrl("oauth", own) + path } ?: own

    /** AppAuth allows https only; with the backend setting, the stand-in's own address too. */
    private val appAuthConfiguration = AppAuthConfiguration.Builder().setConnectionBuilder(ConnectionBuilder { uri ->
        val backend = System.getProperty(ApiClientk.BACKEND_SETTING)
        // Only URIs that begin with the backend property's value get a plain HttpURLConnection.
        // Every other URI goes through AppAuth's default builder.
        if (backend != null && uri.toString().startsWith(backend)) URL(uri.toString()).openConnection() as HttpURLConnection
        else DefaultConnectionBuilder.INSTANCE.openConnection(uri)
    }).build()

    /**
     * The cast throws ClassCastException unless the context implements AccountUserHuawei, so build
     * this only from such a context.
     */
    init {
        accountUser = context as AccountUserHuawei
    }

    /**
     * Builds a code-flow request with the openid, profile and email scopes. The result is routed
     * through a PendingIntent back to SelectEmailActivity, carrying the action that checkIntent
     * matches.
     */
    fun AppAuthGoogleSignIn(view: View) {
        val serviceConfiguration = AuthorizationServiceConfiguration(
            Uri.parse(AUTH_ENDPOINT),
            Uri.parse(TOKEN_ENDPOINT)
        )
        val builder = AuthorizationRequest.Builder(
            serviceConfiguration,
            clientId,
            "code",
            Uri.parse(REDIRECT_URI)
        )

        builder.setScopes("profile email openid")
        val request = builder.build()
        this.authorizationService = AuthorizationService(view.context)
        val intent = Intent(view.context, SelectEmailActivity::class.java)

        intent.action = action

        // The request's hash serves as the request code. On Android 12 and later the intent must
        // be mutable so AppAuth can attach the response extras to it.
        val pendingIntent =
            PendingIntent.getActivity(view.context, request.hashCode(), intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        authorizationService!!.performAuthorizationRequest(request, pendingIntent)
        authorizationService!!.dispose()
    }

    /**
     * Ignores null intents and other actions. The USED_INTENT extra marks an intent as handled, so
     * the same intent delivered again does not trigger a second code exchange.
     */
    fun checkIntent(intent: Intent?) {
        if (intent != null) {
            when (intent.action) {
                action ->                     // the stored AuthState is incomplete, so check if we are currently receiving the result of
                    // the authorization flow from the browser.
                    if (!intent.hasExtra(USED_INTENT)) {

                        handleAuthorizationResponse(intent)
                        intent.putExtra(USED_INTENT, true)

                    }
            }
        }
    }

    /**
     * AppAuth puts either a response or an exception into the intent. Only a response leads to the
     * token exchange.
     */
    private fun handleAuthorizationResponse(intent: Intent) {
        val response: AuthorizationResponse? = AuthorizationResponse.fromIntent(intent)

        val error: AuthorizationException? = AuthorizationException.fromIntent(intent)

        if (response != null) {
            // Uses the custom configuration so the exchange can reach the backend address. The
            // service is disposed inside the callback, after the exchange completes.
            val service = AuthorizationService(context, appAuthConfiguration)
            service.performTokenRequest(
                response.createTokenExchangeRequest(),
                object : AuthorizationService.TokenResponseCallback {
                    override fun onTokenRequestCompleted(
                        tokenResponse: TokenResponse?,
                        ex: AuthorizationException?
                    ) {
                        service.dispose()
                        if (ex != null) {
                            LogTaxisLibres.e(TAG, "Token Exchange failed", ex)
                        } else {
                            // Only the ID token is used, and a response without one is silently
                            // ignored.
                            if (tokenResponse?.idToken != null) {

                                parseIDTOken(tokenResponse.idToken)
                            }
                        }
                    }

                })

        } else {
            LogTaxisLibres.e(TAG, "Token Exchange failed" + error!!.message)
        }

    }

    /**
     * Splits the JWT header.payload.signature and URL-safe Base64-decodes the middle part. For
     * "aaa.bbb.ccc" the payload comes from "bbb". The decoded JSON is then parsed and its email
     * claim passed on.
     */
    fun parseIDTOken(mIDToken: String?) {
        if (mIDToken != null && mIDToken.length > 0) {
            val parts = mIDToken.split(Regex("\\.")).toTypedArray()
            val decoder: Base64.Decoder = Base64.getUrlDecoder()
            val body: ByteArray = decoder.decode(parts[1])
            try {
                val bodyJson = String(body, Charsets.UTF_8)
                val jsonObject = JSONObject(bodyJson) // 1.  First convert your string into JSON Object
                getStringFromJson(jsonObject, "sub")// 2. to get userid
                getStringFromJson(jsonObject, "name") // 3. get google account username
                // A missing email claim yields an empty string, and that empty string still
                // reaches accountUser.email.
                val email = getStringFromJson(jsonObject, "email")// 4.get google account email
                LogTaxisLibres.i(TAG, "Usuario app: " + email)
                accountUser.email(email)
            } catch (e: UnsupportedEncodingException) {
                LogTaxisLibres.i(TAG, "get google account info failed: " + e.localizedMessage)
            } catch (e: JSONException) {
                LogTaxisLibres.i(TAG, "get google account info failed: " + e.localizedMessage)
            }
        }
    }

    /**
     * Returns the value for the key, or an empty string when the key is absent or getString fails.
     */
    private fun getStringFromJson(jsonObject: JSONObject, key: String): String {
        var string = ""
        if (jsonObject.has(key)) {
            try {
                string = jsonObject.getString(key)
            } catch (e: JSONException) {
                LogTaxisLibres.i(TAG, "get account info from json fail : " + e.localizedMessage)
            }
        }
        return string
    }
}
