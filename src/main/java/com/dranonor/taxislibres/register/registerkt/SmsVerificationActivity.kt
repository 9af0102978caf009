/*
 * Checks a code typed into an OtpView against the code carried in the launching Intent. When it
 * matches, asks SmsVerificationViewModel either to validate or to update the user, chosen by the
 * "action" extra. The activity returns RESULT_OK only when that ViewModel's LiveData reports
 * specific status codes. A 30-second CountDownTimer hides the resend card until it ends, and each
 * resend restarts the timer and requests a new code. In onCreate, initializeUi must run before
 * setListeners, and configViewmodel before the resend handler is set.
 */
package com.dranonor.taxislibres.register.registerkt

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.TokensPush
import com.dranonor.taxislibres.model.validateuser.RequestValidateUser
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView

class SmsVerificationActivity : BaseActivity(), View.OnClickListener, OnOtpCompletionListener {

    private val TAG = SmsVerificationActivity::class.java.simpleName
    private var smsVerificationViewModel: SmsVerificationViewModel?=null
    private var otpView: OtpView? = null
    private var validateButton: Button? = null
    /**
     * Expected code from the "code_sms" extra; it stays null when the extra is absent, and
     * onOtpCompleted treats 0 as no usable code.
     */
    private var codeSms: Int? = null
    private var timer: CountDownTimer? = null
    /**
     * Phone number from the "phone_number" extra, shown in the subtitle and read with !! by the
     * resend handler.
     */
    private var numberPhone: Long?=null
    private var userId: String?= null
    /**
     * Must equal ACTION_VALIDATE_PHONE_NUMBER or ACTION_UPDATE_USER_CODE for onOtpCompleted to
     * send any request.
     */
    private var action : String?= null

    companion object {
        /**
         * Request code passed to startActivityForResult, so the caller can recognise this screen's
         * result; the two strings below are the accepted "action" extra values.
         */
        const val REQUEST_CODE = 1001
        const val ACTION_VALIDATE_PHONE_NUMBER = "validate_phone"
        const val ACTION_UPDATE_USER_CODE = "code_update"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_sms_verification)

        // setListeners dereferences otpView with !!, so the views must be looked up first.
        initializeUi()
        setListeners()

        findViewById<ImageButton>(R.id.btn_back_sms_verification).setOnClickListener {
            super.onBackPressed()
        }
        countDownTimer()
        if (intent != null) {
            if (intent.hasExtra("code_sms")) {
                this.codeSms = intent.getIntExtra("code_sms", 0)
            }
            if (intent.hasExtra("phone_number")) {
                this.numberPhone = intent.getLongExtra("phone_number", 0)
                // The string resource is formatted with the number and parsed as HTML; the
                // mode-flag overload is used from API 24 (N), the one-argument form below it.
                val strName = getString(R.string.ingresa_el_c_digo, this.numberPhone.toString())
                val marqueeTxt: Spanned
                marqueeTxt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(strName, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(strName)
                }
                val txtMessage = findViewById<TextView>(R.id.txt_subtitulo)
                txtMessage.text = marqueeTxt
            }
            if (intent.hasExtra("id_user")) {
                userId = intent.getStringExtra("id_user")
            }
            if (intent.hasExtra("action")) {
                this.action = intent.getStringExtra("action")
            }
            // A supplied name gains a trailing comma (for example "X" becomes "X,"); otherwise an
            // empty string fills the title's placeholder.
            var strName = ""
            if (intent.hasExtra("userName")) {
                strName = intent.getStringExtra("userName") + ","
            }
            strName = getString(R.string.titulo_verificacion, strName)
            val marqueeTxt: Spanned
            marqueeTxt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(strName, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(strName)
            }
            val txtName = findViewById<TextView>(R.id.titulo_verificacion)
            txtName.text = marqueeTxt
        }
        configViewmodel()

        // Hides the resend card straight away; each timer tick also calls hideView until the
        // countdown ends.
        hideView()
        action()
        eventFirebaseAnalytics("menu_enter_code_sms")
    }

    private fun configViewmodel(){
        smsVerificationViewModel = ViewModelProviders.of(this).get(SmsVerificationViewModel::class.java)
        // Hides the progress dialog opened in onOtpCompleted. Only LU15 or LU14 close the screen
        // with RESULT_OK. Any other non-null code on a successful response shows in a Toast, and
        // failed or null responses change nothing.
        smsVerificationViewModel?.userValidated()!!.observe(this, Observer { responseValidateUser ->
            LogTaxisLibres.i(TAG, "Response Validate: $responseValidateUser")
            hideAlertProgress()
            if (responseValidateUser != null) {
                if (responseValidateUser.success) {
                    val code = responseValidateUser.statusCode
                    if (code != null) {
                        if (code == "LU15" || code == "LU14") {
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            Toast.makeText(this@SmsVerificationActivity, "Code $code", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })

        // Only a successful response with status LU08 finishes with RESULT_OK; every other outcome
        // leaves the screen open.
        smsVerificationViewModel?.userUpdated()!!.observe(this, Observer { responseUpdateUser ->
            LogTaxisLibres.i(TAG, "Response Update: $responseUpdateUser")
            if (responseUpdateUser != null) {
                if (responseUpdateUser.success) {
                    val code = responseUpdateUser.statusCode
                    if (code == "LU08") {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        })

        // The send-code response is only logged, and only when its status is LU25.
        smsVerificationViewModel?.codeSent()!!.observe(this, Observer { responseSendCode ->
            if (responseSendCode != null) {
                if (responseSendCode.success) {
                    val code = responseSendCode.statusCode
                    if (code != null) {
                        if (code == "LU25") {
                            LogTaxisLibres.i(TAG, responseSendCode.desc.toString())
                        }
                    }
                }
            }
        })
    }

        /**
         * Packs the extras under the keys onCreate reads; userName is added only when non-null.
         * The caller receives the outcome in onActivityResult under REQUEST_CODE.
         */
        fun startActivity(activity: Activity, phoneNumber: Long, codeSms: Int, userId: String, action: String, userName: String?) {
        val intent = Intent(activity, SmsVerificationActivity::class.java)
        intent.putExtra("code_sms", codeSms)
        intent.putExtra("phone_number", phoneNumber)
        intent.putExtra("id_user", userId)
        intent.putExtra("action", action)

        if (userName != null)
            intent.putExtra("userName", userName)

        activity.startActivityForResult(intent, SmsVerificationActivity.REQUEST_CODE)
    }

    // The option to request a new code is shown again when the countdown ends
    private fun countDownTimer(){
        // 30000 ms total with 1000 ms ticks; integer division shows whole seconds, so 29999 ms
        // remaining displays "29s".
        timer = object : CountDownTimer(30000, 1000) {
            override fun onTick(miliseconds : Long) {
                hideView()
                findViewById<TextView>(R.id.txt_contador).text = (miliseconds/1000).toString()+"s"
            }
            override fun onFinish() {
                findViewById<TextView>(R.id.txt_contador).text = ""
                showView()
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from updating views after the activity is
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    private fun action(){
        // Restarts the countdown, which hides this card again, and asks the ViewModel to send a
        // new code to numberPhone.
        findViewById<CardView>(R.id.btn_whatsapp).setOnClickListener {
            countDownTimer()
            eventFirebaseAnalytics("request_code_whatsapp")
            smsVerificationViewModel?.requestSendCode(numberPhone!!)
        }
    }

    override fun onClick(v: View?) {
        // The validate button sends the current OtpView text through the same check used when the
        // OtpView reports completion.
        if (v?.id == R.id.btn_verifica_cod) {
            if (otpView != null) {
                this.onOtpCompleted(otpView!!.getText().toString())
            }
        }
    }

    private fun initializeUi() {
        otpView = findViewById(R.id.otp_view)
        validateButton = findViewById(R.id.btn_verifica_cod)
    }

    private fun setListeners() {
        if (validateButton != null) {
            validateButton!!.setOnClickListener(this)
        }
        otpView!!.setOtpCompletionListener(this)
    }

    override fun onOtpCompleted(otp: String?) {
        LogTaxisLibres.i(TAG, codeSms.toString() + " " + otp)

        // Requires non-empty input, codeSms not 0, and an integer match. With codeSms 4821, both
        // "4821" and "04821" pass because of toInt. A null codeSms never matches. The progress
        // dialog shown here is dismissed by the validation observer.
        if (otp?.isNotEmpty()!! && (codeSms == null || codeSms != 0) && (otp!!.toInt() == codeSms) && action == ACTION_VALIDATE_PHONE_NUMBER){
            showAlertDialog("",this)
            smsVerificationViewModel!!.requestValidateUser(RequestValidateUser(this.userId!!,otp))
            return
        } else if (otp?.isNotEmpty()!! && (codeSms == null || codeSms != 0) && (otp!!.toInt() == codeSms) && action == ACTION_UPDATE_USER_CODE) {
            // Holds at most one push token: FCM when present, HCM only when FCM is null. An empty
            // list is sent as null.
            var tokens: MutableList<TokensPush> = mutableListOf()
            if (Aplicacion.tokenFcm!=null) {
                tokens.add(
                    TokensPush("FCM", Aplicacion.tokenFcm ?: "")
                )
            } else if (Aplicacion.tokenHcm!=null) {
                tokens.add(
                    TokensPush("HCM", Aplicacion.tokenHcm ?: "")
                )
            }
            // Builds the update from the phone number as text, the device id from LoginActivity's
            // helper, the user id, the tokens and the client OS; the other fields are left null.
            smsVerificationViewModel!!.requestUpdateUser(
                RequestUpdateUser(
                    this.numberPhone.toString(),
                    LoginActivity().getDeviceId(this)!!.toString(),
                    null,
                    null,
                    this.userId!!,
                    null,
                    tokens.ifEmpty { null },
                    getClientOs()
                )
            )
            return
        }

        // Reached on a mismatch, or when action matches neither constant; nothing in this screen
        // hides the message again.
        findViewById<TextView>(R.id.msg_error).visibility = View.VISIBLE

    }

    private fun hideView(){
        // Countdown state: the label shows the request-new-code text and the resend card is
        // removed from the layout.
        findViewById<TextView>(R.id.txt_send_sms).text = getString(R.string.request_new_code)
        findViewById<CardView>(R.id.btn_whatsapp).visibility = View.GONE
    }

    private fun showView(){
        // Called when the countdown ends: the label switches to the no-SMS text and both views
        // become visible.
        findViewById<TextView>(R.id.txt_send_sms).text = getString(R.string.no_me_lleg_ning_n_sms)
        findViewById<TextView>(R.id.txt_send_sms).visibility = View.VISIBLE
        findViewById<CardView>(R.id.btn_whatsapp).visibility = View.VISIBLE
    }
}
