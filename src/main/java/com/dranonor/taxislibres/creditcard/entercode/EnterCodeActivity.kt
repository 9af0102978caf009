/*
 * Screen where the user types a three-digit code to confirm a credit card. It reads two intent
 * extras, code_to_validate and last_card_number, and compares the typed value with the expected
 * code on the device. On a match it asks the view model to enable the card for the current user.
 * The view model's LiveData is observed from onCreate, and a validated response opens a dialog
 * that cannot be cancelled and whose button finishes with RESULT_OK. Going back also finishes with
 * RESULT_OK.
 */
package com.dranonor.taxislibres.creditcard.entercode

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity


class EnterCodeActivity : BaseActivity() {

    private var TAG: String = EnterCodeActivity::class.java.simpleName

    private lateinit var viewModel: EnterCodeViewModel

    companion object {
        /**
         * The helper below launches this screen with this request code, and the launching activity
         * gets its result under it.
         */
        val REQUEST_CODE: Int = 3005
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_code)
        makeStatusBarTransparent(this)
        // Must run before action(): enableCreditCard only does anything when the LiveData has
        // already been created by creditCardEnable.
        configViewModel()
        action()
        eventFirebaseAnalytics("menu_enter_code_tc")
        findViewById<TextView>(R.id.txt_error).visibility = View.GONE
    }

    fun configViewModel() {
        viewModel = ViewModelProvider(this).get(EnterCodeViewModel::class.java)
        viewModel.creditCardEnable()?.observe(this, Observer { response ->
            if (response?.validated == true) alertCustomCardAdded()
        })
    }

    fun action() {
        findViewById<Button>(R.id.btn_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val value = findViewById<EditText>(R.id.value_bank).text.toString()
                // If either extra is missing, the tap does nothing and no error is shown.
                if (intent.hasExtra("code_to_validate") && intent.hasExtra("last_card_number")) {
                    // Any length other than three, for example "12" or "1234", shows the error
                    // text instead.
                    if (value.isNotEmpty() && value.length == 3) {
                        findViewById<TextView>(R.id.txt_error).visibility = View.GONE
                        // The comparison is between integers, so typing "042" matches an expected
                        // code of 42.
                        if (value.toInt() == intent.getIntExtra("code_to_validate",0)) {
                            val user = Aplicacion.usuario
                            // respLogin takes precedence over Aplicacion.usuario; if its idCentral
                            // is null, nothing is sent.
                            if (respLogin != null) {
                                respLogin?.usuario?.idCentral?.let { idCentral ->
                                    viewModel.enableCreditCard(idCentral, intent.getStringExtra("last_card_number")!!, value)
                                }
                            } else if (user != null) {
                                // Falls back to the app-wide user's id, turned into a string.
                                viewModel.enableCreditCard(Aplicacion.usuario?.usuario?.id.toString(), intent.getStringExtra("last_card_number")!!, value)
                            }
                        } else {
                            findViewById<TextView>(R.id.txt_error).visibility = View.VISIBLE
                        }

                    } else {
                        findViewById<TextView>(R.id.txt_error).visibility = View.VISIBLE
                    }

                }
            }
        })

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Overrides back so that the back button and the system back both end with RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Puts the expected code and the card digits into the extras that action() checks for.
     */
    fun startActivityForResult(activity: Activity, code: Int, lastNumberCard: String) {
        val intent = Intent(activity, EnterCodeActivity::class.java)
        intent.putExtra("code_to_validate", code)
        intent.putExtra("last_card_number", lastNumberCard)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Show Successfully added Credit Card Dialog
     */
    private fun alertCustomCardAdded() {
        val dialogBuilder = AlertDialog.Builder(this)
        // Declared before the listener so the click handler can dismiss it; it is assigned before
        // show(), so it is set by the time the button can be tapped.
        var alert: AlertDialog? = null
        val dialogView = layoutInflater.inflate(R.layout.alert_custom_card_added, null)
        dialogView.findViewById<ImageButton>(R.id.btn_accept).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alert?.dismiss()
                setResult(RESULT_OK)
                finish()
            }
        })
        dialogBuilder.setView(dialogView)
        // Cannot be cancelled, so only the accept button closes it, and that always ends with
        // RESULT_OK.
        dialogBuilder.setCancelable(false)
        alert = dialogBuilder.create()
        val window: Window? = alert?.getWindow()
        if (window != null) {
            // Transparent window background so only the custom layout's own background shows.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alert?.show()
    }
}
