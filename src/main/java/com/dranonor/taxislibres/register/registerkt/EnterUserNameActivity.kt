/*
 * Collects a username and sends it, with the phone number, user code and user id passed in the
 * launching intent, as a user update through EnterUserNameViewModel. Tapping Next checks the
 * length, shows a progress dialog, builds a RequestUpdateUser with at most one push token and the
 * client OS, and calls the view model. The observer set up in configViewmodel hides the dialog
 * and, only on a successful "LU08" response, returns RESULT_OK to the caller and closes.
 * startActivity writes the three extras that the click handler later reads.
 */
package com.dranonor.taxislibres.register.registerkt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.TokensPush
import com.dranonor.taxislibres.tools.LogTaxisLibres

class EnterUserNameActivity : BaseActivity() {
    private val TAG = EnterUserNameActivity::class.java.simpleName
    private var enterUserNameViewModel: EnterUserNameViewModel? = null

    companion object {
        const val REQUEST_CODE = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_enter_username)
        findViewById<ImageButton>(R.id.btn_back_register).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Needs at least five characters: "Juan" (4) is rejected with no message, "Maria" (5)
            // goes on.
            if (findViewById<EditText>(R.id.username).text.toString().isNotEmpty() && findViewById<EditText>(R.id.username).text.toString().length > 4) {
                showAlertDialog("", this)
                // Each extra becomes null when it is absent, and the request below requires all
                // three, so the activity must be opened with "id_user", "user_code" and
                // "phone_number" set, as startActivity does.
                val idUser = intent?.let { dataIntent ->
                    if (dataIntent.hasExtra("id_user")) {
                        dataIntent.getStringExtra("id_user")
                    } else {
                        null
                    }
                }
                val userCode = intent?.let { dataIntent ->
                    if (dataIntent.hasExtra("user_code")) {
                        dataIntent.getStringExtra("user_code")
                    } else {
                        null
                    }
                }
                val phone = intent?.let { dataIntent ->
                    if (dataIntent.hasExtra("phone_number")) {
                        dataIntent.getLongExtra("phone_number", 0)
                    } else {
                        null
                    }
                }

                // Register the push token of whichever messaging service is available
                val tokens : MutableList<TokensPush> = ArrayList()
                // FCM wins when both tokens exist; HCM is used only without an FCM token, so the
                // list holds zero or one entry.
                if (Aplicacion.tokenFcm != null) {
                    tokens.add(TokensPush("FCM", Aplicacion.tokenFcm ?: ""))
                } else if (Aplicacion.tokenHcm != null) {
                    tokens.add(TokensPush("HCM", Aplicacion.tokenHcm ?: ""))
                }


                // The view model is already set here because configViewmodel runs at the end of
                // onCreate, before any click can be handled.
                enterUserNameViewModel!!.updateUser(RequestUpdateUser(
                    phone!!.toString(), userCode!!, null, null, idUser!!,
                    findViewById<EditText>(R.id.username).text.toString(),
                    if (tokens.isNotEmpty()) tokens else null,
                    getClientOs()))
            }
        }
        configViewmodel()
        eventFirebaseAnalytics("menu_enter_name")
    }

    private fun configViewmodel() {
        enterUserNameViewModel = ViewModelProviders.of(this).get(EnterUserNameViewModel::class.java)
        enterUserNameViewModel!!.userUpdated().observe(this, Observer { responseUser ->
            LogTaxisLibres.i(TAG,"Response Login: $responseUser")
            hideAlertProgress()
            // On any other response the dialog is hidden but the screen stays open, so the user
            // can tap Next again.
            if (responseUser != null && responseUser.success &&
                responseUser.statusCode == "LU08") {
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Extra keys must match the ones read in the click handler; the result returns to the caller's
     * onActivityResult under REQUEST_CODE 1002.
     */
    fun startActivity(activity : Activity, phoneNumber : Long, userCode : String, userId : String) {
        val intent = Intent(activity, EnterUserNameActivity::class.java)
        intent.putExtra("phone_number", phoneNumber)
        intent.putExtra("user_code", userCode)
        intent.putExtra("id_user", userId)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

}
