/*
 * Collects a phone number and two consent checkboxes, sends a login request through the view
 * model, and routes the user by the status code the response carries. The button handler validates
 * the number and both checkboxes, shows a progress dialog and calls requestLogin. The observers
 * registered in configViewmodel map each login or migration result to the next screen or to an
 * error toast. Several paths (SMS verification, name entry, a migrated user who already has a
 * name) end by calling requestLogin again, so the flow repeats until the success state or an
 * error. loginComponent must be assigned before loginViewModel is first read.
 */
package com.dranonor.taxislibres.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.di.module.LoginComponent
import com.dranonor.taxislibres.di.module.LoginModule
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.migrate.RequestUserMigrate
import com.dranonor.taxislibres.register.registerkt.EnterUserNameActivity
import com.dranonor.taxislibres.register.registerkt.SmsVerificationActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {
    private var TAG = LoginActivity::class.java.simpleName
    private lateinit var cellNumber: EditText
    private lateinit var loginComponent: LoginComponent
    /**
     * Set from the login response in the CODE_USER_OUTDATED branch so the migration observer can
     * pass it to EnterUserNameActivity; it stays null until that branch has run.
     */
    private var idUserMigrate: String? = null

    /**
     * Lazy because loginComponent is a lateinit assigned in onCreate; reading the view model
     * before that assignment would throw, which is why configViewmodel runs only afterwards.
     */
    private val loginViewModel: LoginViewModel by lazy { loginComponent.getLoginViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_login)


        loginComponent = (this.application as Aplicacion).getComponent().inject(LoginModule())


        cellNumber = findViewById<EditText>(R.id.edit_cell_number)

        findViewById<Button>(R.id.btn_next_login).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                eventFirebaseAnalytics("touch_btn_login")

                // This overload checks the phone text: "3001234567" passes, while a nine-digit
                // number or one containing a letter fails and only shows the toast.
                if (checkTermsAndCondition(cellNumber.text.toString())) {

                    val checkOne = findViewById<CheckBox>(R.id.btn_terminos_condiciones).isChecked
                    val checkTwo = findViewById<CheckBox>(R.id.btn_tratamiento_datos).isChecked

                    if (checkTermsAndCondition(checkOne, checkTwo)) {

                        // The dialog stays up until an observer branch hides it; the
                        // CODE_USER_OUTDATED branch leaves it visible while the migration call
                        // runs.
                        showAlertDialog("", this@LoginActivity)
                        requestLogin()

                    } else {
                        eventFirebaseAnalytics("show_info_accept_terms")
                        findViewById<TextView>(R.id.txt_acept_term).visibility = View.VISIBLE
                        // Hide the "accept terms" hint again after one second
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(1000L)
                            findViewById<TextView>(R.id.txt_acept_term).visibility = View.GONE
                        }
                    }

                } else {
                    Toast.makeText(this@LoginActivity, "Número no válido", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        configViewmodel()
        eventFirebaseAnalytics("menu_login")
    }

    /**
     * Validates the number again because this is also called from onActivityResult and the
     * migration observer, where the field may have changed; an invalid number sends no request.
     */
    fun requestLogin() {
        if (checkTermsAndCondition(cellNumber.text.toString())) {
            loginViewModel.requestLogin(
                RequestLogin(
                    cellNumber.text.toString(),
                    getDeviceId(this)
                )
            )
        }
    }

    private fun configViewmodel() {
        // Each login response is reduced to a StateLogin by validateStatusLoginResponse, so any
        // unlisted code or a non-true success flag lands in WITHOUT_ANSWER.
        loginViewModel.loginUser().observe(this, Observer { response ->
            val valitateLogin: StateLogin = validateStatusLoginResponse(
                response.success,
                response.statusCode
            )

            when (valitateLogin) {
                StateLogin.LOGIN_SUCCESSFULL -> {
                    // The response is stored on the application and the user is marked as logged
                    // in before the next screen opens; finish then closes this screen.
                    Aplicacion.usuarioK = response
                    Aplicacion.userLoggedIn(true)
                    hideAlertProgress()
                    MainCreateServiceActivity().startActivity(this)
                    finish()
                }
                StateLogin.NEW_USER -> {
                    // The action string tells the verification screen which case applies:
                    // "validate_phone" for a new user, "code_update" for a changed device.
                    openSmsVerification("validate_phone", response)
                }
                StateLogin.USER_CHANGED_DEVICE -> {
                    openSmsVerification("code_update", response)
                }
                StateLogin.CODE_USER_OUTDATED -> {
                    idUserMigrate = response.usuario?.id
                    // No navigation happens here; the userMigrated observer decides the next step
                    // from the migration result.
                    loginViewModel.migrateUser(
                        RequestUserMigrate(
                            response.usuario?.celular!!,
                            response.usuario?.id!!
                        )
                    )
                }
                StateLogin.WITHOUT_ANSWER -> {
                    hideAlertProgress()
                    Toast.makeText(
                        this,
                        this.getString(R.string.service_login_maintenance),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })

        // Actualizacion de usuario migrado
        loginViewModel.userMigrated().observe(this, Observer { response ->
            if (response != null && response.success) {
                // For LU17 or LU19 a user without a name goes to name entry, otherwise login is
                // retried; LU16 always goes to name entry when the field is not empty; every other
                // code or a failed response shows the maintenance toast.
                if (response.statusCode.equals("LU17") || response.statusCode.equals("LU19")) {
                    if (response.usuario.nombre == null) {
                        hideAlertProgress()
                        EnterUserNameActivity().startActivity(
                            this,
                            cellNumber.text.toString().trim().toLong(),
                            getDeviceId(this)!!,
                            idUserMigrate!!
                        )
                    } else {
                        showAlertDialog("", this@LoginActivity)
                        requestLogin()
                    }
                } else if (response.statusCode.equals("LU16")) {
                    hideAlertProgress()
                    if (cellNumber.text.toString().isNotEmpty()) {
                        EnterUserNameActivity().startActivity(
                            this,
                            cellNumber.text.toString().trim().toLong(),
                            getDeviceId(this)!!,
                            idUserMigrate!!
                        )
                    }
                } else {
                    hideAlertProgress()
                    Toast.makeText(this, this.getString(R.string.service_login_maintenance), Toast.LENGTH_LONG).show()
                }
            } else {
                hideAlertProgress()
                Toast.makeText(this, this.getString(R.string.service_login_maintenance), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Hides the progress dialog, then passes only the first whitespace-separated word of the name,
     * so "Ana Maria" becomes "Ana" and a null name stays null; nothing opens if the number field
     * is empty.
     */
    fun openSmsVerification(action: String, userResponse: ResponseLogin) {

        hideAlertProgress()
        var name: String? = userResponse.usuario?.nombre
        var nameUSer = name?.split("\\s".toRegex())?.get(0)

        if (cellNumber.text.toString().isNotEmpty()) {

            SmsVerificationActivity().startActivity(
                this,
                cellNumber.text.toString().trim().toLong(),
                userResponse.usuario?.sms!!.toInt(),
                userResponse.usuario.id,
                action,
                nameUSer
            )
        }
    }

    /**
     * An OK result from either SMS verification or name entry triggers a new login with the same
     * number; any other result leaves this screen idle with no dialog shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SmsVerificationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showAlertDialog("", this@LoginActivity)
            requestLogin()
        } else if (requestCode == EnterUserNameActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showAlertDialog("", this@LoginActivity)
            requestLogin()
        }
    }


    /**
     * Dispatches on the clicked view's id and opens a web page for each of the two text views;
     * when no app can handle ACTION_VIEW a toast is shown instead of letting the exception escape.
     * Only the first branch logs an analytics event.
     */
    fun condition(v: View) {
        when (v.id) {
            R.id.txt_terminos_condiciones -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(
                    Uri.parse("https://www.rides.example/docs/PoliticaTratamientoDatos.html")
                )

                try {
                    startActivity(i)
                    eventFirebaseAnalytics("show_info_tyc")

                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, getString(R.string.message_need_app_web), Toast.LENGTH_LONG)
                        .show()
                }
            }
            R.id.txt_tratamiento_datos -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(
                    Uri.parse("https://www.company.example/politica_tratamiento_datos.html")
                )

                try {
                    startActivity(i)

                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, getString(R.string.message_need_app_web), Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

}
