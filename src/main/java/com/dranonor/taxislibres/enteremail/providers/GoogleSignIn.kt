/*
 * Wraps Google Sign-In. Construction builds a client that asks for an ID token (for the web client
 * id), the email and the profile. signInGoogle opens the account picker with
 * RC_SIGN_IN_WITH_GOOGLE, and the activity's onActivityResult must pass the returned Intent to
 * handleSignResultGetEmail to read the email. signOut ends the Google session on this device.
 */
package com.dranonor.taxislibres.enteremail.providers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dranonor.taxislibres.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

class GoogleSignIn(val context: Context) {

    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var mAuth: FirebaseAuth
    /**
     * The fully qualified name is needed because this class has the same simple name, so the tag
     * is the library class's name.
     */
    private val TAG = com.google.android.gms.auth.api.signin.GoogleSignIn::class.java.simpleName

    private fun configClientGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build()
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, gso)
        mAuth = FirebaseAuth.getInstance()

    }

    companion object {
        const val RC_SIGN_IN_WITH_GOOGLE = 10002
    }

    /**
     * Runs at construction, so the lateinit client is set before any public method uses it.
     */
    init {
        configClientGoogle()
    }

    fun signInGoogle(activity: Activity) {
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, RC_SIGN_IN_WITH_GOOGLE)
    }

    fun signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener {
            Log.i(TAG, "Logout")
        }
    }

    /**
     * Returns the account email only when the result task succeeded and holds an account. In every
     * other case it returns null.
     */
    fun handleSignResultGetEmail(data: Intent): String? {
        val task: Task<GoogleSignInAccount> =
                com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data)
        if (task.isSuccessful) {
            val account = task.getResult(ApiException::class.java)
            account?.apply {
                val userSn = id
                val userName = displayName
                return email
            }
        }
        return null
    }

}
