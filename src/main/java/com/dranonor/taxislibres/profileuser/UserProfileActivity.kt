/*
 * Shows the signed-in user's name, email and phone, lets the user edit and save the name, and
 * handles logout. On every resume, showProfile reads the profile and stores the displayed name in
 * nameStr as the baseline. Touching the name field turns on edit mode, and the text watcher shows
 * the save button only while the text differs from nameStr. Save or the keyboard's Done key sends
 * a RequestUpdateUser through UserProfileViewModel, and the observer set up in configViewModel
 * resets the screen when the result arrives. Logout runs from onClick to confirmLogOut to logOut
 * and then timerExitSesion, which opens LoginActivity after a delay.
 */
package com.dranonor.taxislibres.profileuser

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.enteremail.SelectEmailActivity
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.facebook.login.LoginManager
import kotlinx.android.synthetic.main.activity_user_profile.*

class UserProfileActivity : BaseActivity() {

    private val TAG = UserProfileActivity::class.java.simpleName
    // Set in configViewModel and dereferenced with !! in updateName; listeners only fire after
    // onCreate has finished, so it is set by then.
    private var userProfileViewModel: UserProfileViewModel? = null
    private var settings: SharedPreferences? = null
    // True while the name is being edited; while true, taps on the email row do not open
    // SelectEmailActivity.
    private var isNameEnableToEdit : Boolean = false
    // Baseline for the save button: set from respLogin in showProfile and replaced after a
    // successful update.
    private var nameStr : String? = null



    /**
     * OnCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        makeStatusBarTransparent()
        action()
        eventFirebaseAnalytics("menu_user_profile")
        // The observer is registered here, before any update request can be sent from a listener.
        configViewModel()
        // The save button starts hidden until the name text differs from nameStr.
        btnSaveDefaultGone()
    }

    /**
     * Funaction onResume
     */
    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example after SelectEmailActivity, so the fields
        // are refilled; setting edit_name's text also fires the text watcher.
        showProfile()
    }

    /**
     * Actions in click in back in profile user
     */
    private fun action() {

        btn_back_profile.setOnClickListener { super.onBackPressed() }

        // Editing, email selection and save listeners exist only if respLogin is non-null when the
        // activity is created; otherwise only back and onClick work.
        respLogin?.let {

            container_email.setOnClickListener {
                if (!isNameEnableToEdit) {
                    SelectEmailActivity().startActivity(this)
                }
            }
            edit_mail.setOnClickListener {
                if (!isNameEnableToEdit) {
                    SelectEmailActivity().startActivity(this)
                }
            }
            btn_save.setOnClickListener {
                updateName()
            }
            // Returning false leaves the touch unconsumed, so the EditText still gets focus and
            // cursor handling.
            edit_name.setOnTouchListener(View.OnTouchListener { _, _ ->

                LogTaxisLibres.i(TAG, "setOnTouchListener")
                nameEnabled()
                editTextEnable()
                false
            })
            // A touch anywhere on the main container ends edit mode and hides the keyboard; false
            // lets the touch continue.
            container_main.setOnTouchListener(View.OnTouchListener { _, _ ->

                LogTaxisLibres.i(TAG, "setOnTouchListener container main")
                closeKeyBoard()
                nameDisabled()
                editTextDisabled()
                false
            })
            edit_name.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    LogTaxisLibres.i(TAG, "afterTextChanged $s")

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    LogTaxisLibres.i(TAG, "beforeTextChanged $s")

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    LogTaxisLibres.i(TAG, "onTextChanged $s")
                    // Example: with nameStr "Ana Ruiz", typing "Ana Ruiz P" shows the save button,
                    // and deleting back to "Ana Ruiz" hides it again.
                    if (nameStr != s.toString()) {
                        btnSaveVisible()
                    } else {
                        btnSaveDefaultGone()
                    }

                }
            })
            edit_name.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                LogTaxisLibres.i(TAG, "onEditorAction")

                // Only IME_ACTION_DONE is consumed; any other action returns false and gets
                // default handling.
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        closeKeyBoard()
                        updateName()
                        return@OnEditorActionListener true
                    }
                }
                false
            })

        }
    }

    /**
     * update name of user
     */
    private fun updateName() {

        // An empty name is ignored with no feedback; a name of only spaces still passes this
        // check.
        if (edit_name.text.toString().length > 0) {
            val nameUpdate = edit_name.text.toString()
            // respLogin!! holds here because updateName is reachable only from listeners
            // registered inside respLogin?.let, but usuario?.id!! throws if the user has no id.
            val user =
                RequestUpdateUser(
                    respLogin!!.usuario?.celular,
                    getDeviceId(this),
                    null,
                    null,
                    respLogin!!.usuario?.id!!,
                    nameUpdate,
                    null,
                    getClientOs()
                )
            // This progress dialog stays up until the observer in configViewModel calls
            // hideAlertProgress.
            showAlertDialog("Actualizando el nombre de usuario",this)
            userProfileViewModel!!.requestUpdateUser(user)
        }
    }

    /**
     * Hide the soft keyboard if a view has focus
     */
    private fun closeKeyBoard(){
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Observable Livedata to validate response of update user
     */
    private fun configViewModel() {
        userProfileViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        // The observer is bound to this activity's lifecycle; hideAlertProgress runs for every
        // emission, including a null user, and the rest only when the response has a user id.
        userProfileViewModel!!.userUpdated().observe(this, Observer { user ->

            hideAlertProgress()

            user?.usuario?.id?.let {

                // Making the saved name the new baseline lets the text watcher keep the save
                // button hidden.
                nameStr = user.usuario?.nombre
                btnSaveDefaultGone()
                nameDisabled()
                editTextDisabled()
                val usuarioK = Aplicacion.usuarioK
                // The name is copied only if Aplicacion.usuarioK and its usuario exist; a null
                // name in the response keeps the old one.
                usuarioK?.let { its ->
                    its.usuario?.let {
                        it.nombre = user.usuario?.nombre ?: it.nombre
                    }
                }
                Aplicacion.usuarioK = usuarioK
            }

        })
    }

    /**
     * Show user profile information EMAIL, CELLPHONE,NAME
     */
    private fun showProfile() {
        var nameUser = ""
        var mailUser: String? = ""
        var cellPhoneUser: String? = ""

        // respLogin wins. The lambda ends in an assignment and so returns Unit, which means the
        // Aplicacion.usuario fallback runs only when respLogin is null.
        respLogin?.let {
            // Exactly two space-separated parts are kept whole; any other count keeps the first
            // part only. "Ana Ruiz" stays "Ana Ruiz", "Ana Maria Ruiz" becomes "Ana", and "Ana
            // Ruiz" (double space) splits into three parts and also becomes "Ana".
            nameUser = if (respLogin!!.usuario?.nombre!!.split(" ").size == 2) {
                respLogin!!.usuario?.nombre!!.split(" ")[0] + " " + respLogin!!.usuario?.nombre!!.split(
                    " "
                )[1]
            } else {
                respLogin!!.usuario?.nombre!!.split(" ")[0]
            }
            // Only this branch updates nameStr; the fallback branch shows a name but leaves the
            // baseline unchanged.
            nameStr = nameUser
            mailUser = respLogin!!.usuario?.email
            cellPhoneUser = respLogin!!.usuario?.celular
        } ?: Aplicacion.usuario?.let {
            nameUser = if (Aplicacion.usuario?.usuario?.nombre!!.split(" ").size == 2) {
                Aplicacion.usuario?.usuario?.nombre!!.split(" ")[0] + " " + Aplicacion.usuario?.usuario!!.nombre.split(
                    " "
                )[1]
            } else {
                Aplicacion.usuario?.usuario!!.nombre.split(" ")[0]
            }
            mailUser = Aplicacion.usuario?.usuario!!.email
            cellPhoneUser = Aplicacion.usuario?.usuario!!.telefono
        }

        // The phone value must be non-null here; if neither source exists, the name is empty and
        // the phone is "".
        showInfoUser(nameUser, mailUser, cellPhoneUser!!)

    }


    /**
     * @param name take the fur name user
     * @param email take the email user
     * @param numberPhone take the cellphone
     * set the texts layout
     */
    private fun showInfoUser(name: String, email: String?, numberPhone: String) {
        edit_name.setText(name)
        // The question icon is visible only when no email is available; a non-null email hides it.
        img_question.visibility = View.VISIBLE
        email?.let {

            edit_mail.setText(email)
            img_question.visibility = View.GONE
        }

        // The "+57 " prefix is always added, even to an empty number.
        edit_cellphone.setText("+57 $numberPhone")
    }

    /**
     * OnClick ask the user to confirm logout
     */

    fun onClick(v: View) {
        confirmLogOut()
    }

    /***
     * Confirm logout from the user
     */
    private fun confirmLogOut() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Confirma")
        builder.setMessage("Deseas cerrar sesión")
        // Accept closes the dialog and then logs out; Cancel only closes it.
        builder.setPositiveButton("Aceptar") { dialog, which ->
            dialog.dismiss()
            logOut()
        }
        builder.setNegativeButton("Cancelar") { dialog, which ->
            dialog.cancel()
        }
        builder.show()
    }

    /***
     * protect logout from the user
     */
    private fun logOut() {

        // timerExitSesion hides this progress dialog.
        showAlertDialog("Cerrando sesión...",this)
        settings = PreferenceManager.getDefaultSharedPreferences(application)
        // The checks run in order. GOOGLE and HUAWEI only clear the two preference keys. FACEBOOK
        // also clears Aplicacion.usuario and the local credit info and ends the Facebook session.
        // The last branch depends on the LoggedIn preference instead of the network value. The
        // network comparisons are exact and case-sensitive.
        if (Aplicacion.usuario != null && Aplicacion.usuario!!.usuario != null && Aplicacion.usuario!!
                .usuario!!.network != null && Aplicacion.usuario!!.usuario!!
                .network == "GOOGLE"
        ) {
            LogTaxisLibres.i(TAG, "  /**************Login con gogle****************/")
            // commit() writes the removals before navigation starts.
            settings!!.edit().remove("LoggedIn").commit()
            settings!!.edit().remove("tarjetaCredito").commit()
            timerExitSesion()
        } else if (Aplicacion.usuario != null && Aplicacion.usuario!!.usuario != null && Aplicacion.usuario!!
                .usuario!!.network != null && Aplicacion.usuario!!.usuario!!
                .network == "HUAWEI"
        ) {
            LogTaxisLibres.i(TAG, "  /**************Login con huawei****************/")
            settings!!.edit().remove("LoggedIn").commit()
            settings!!.edit().remove("tarjetaCredito").commit()
            timerExitSesion()
        } else if (Aplicacion.usuario != null && Aplicacion.usuario!!.usuario != null && Aplicacion.usuario!!
                .usuario!!.network != null && Aplicacion.usuario!!.usuario!!
                .network == "FACEBOOK"
        ) {
            settings!!.edit().remove("LoggedIn").commit()
            settings!!.edit().remove("tarjetaCredito").commit()
            Aplicacion.usuario = null

            Aplicacion.deleteInfoCreditLocal()
            LoginManager.getInstance().logOut()
            timerExitSesion()
        } else if (settings!!.getBoolean("LoggedIn", false)) {
            LogTaxisLibres.i(TAG, "*****************Preference Login*******************")

            settings!!.edit().remove("LoggedIn").commit()
            settings!!.edit().remove("tarjetaCredito").commit()
            Aplicacion.usuarioK = null
            Aplicacion.dataUserVale = null
            Aplicacion.stateServicioFront = false
            LoginManager.getInstance().logOut()
            timerExitSesion()
        }
    }

    /***
     * Protect to logOut from application
     */
    private fun timerExitSesion() {

        // A plain background thread waits 2000 ms; the finally block hides the dialog and opens
        // LoginActivity even if the sleep is interrupted.
        val postDelayed = object : Thread() {

            override fun run() {
                try {
                    sleep(2000L)
                } catch (e: Exception) {
                    e.message
                } finally {
                    hideAlertProgress()
                    val intent = Intent(this@UserProfileActivity, LoginActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK replaces the whole task with
                    // LoginActivity, so back cannot return to the profile.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            }
        }
        postDelayed.start()
    }

    /**
     * Enable name item
     */
    private fun nameEnabled(){
        // Greying the email and phone labels and icons marks them as inactive while the name is in
        // edit mode.
        label_mail.setTextColor(Color.GRAY)
        label_cellphone.setTextColor(Color.GRAY)
        img_email.setImageResource(R.drawable.mail_uncheck)
        img_phone_number.setImageResource(R.drawable.phone_uncheck)

        isNameEnableToEdit = true
    }
    /**
     * Disable name item
     */
    private fun nameDisabled(){
        // Context.getColor(int) needs API 23; older versions use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            label_mail.setTextColor(getColor(R.color.green_light_tl))
            label_cellphone.setTextColor(getColor(R.color.green_light_tl))
        }else{
            label_mail.setTextColor(resources.getColor(R.color.green_light_tl))
            label_cellphone.setTextColor(resources.getColor(R.color.green_light_tl))
        }
        img_email.setImageResource(R.drawable.mail_check)
        img_phone_number.setImageResource(R.drawable.phone_check)

        isNameEnableToEdit = false
    }
    /**
     * Hide save button
     */
    private fun btnSaveDefaultGone(){
        btn_save.visibility = (View.GONE)
    }
    /**
     * Show save button
     */
    private fun btnSaveVisible(){
        btn_save.visibility = (View.VISIBLE)
    }
    /**
     * Enable name field border
     */
    private fun editTextEnable(){
        // Context.getDrawable needs API 21; older versions fall back to Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            container_name.background = getDrawable(R.drawable.bg_border_name_enabled)
        }else{
            container_name.background = resources.getDrawable(R.drawable.bg_border_name_enabled)
        }
    }
    /**
     * Disable name field border
     */
    private fun editTextDisabled(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            container_name.background = getDrawable(R.drawable.bg_border_name_disabled)
        }else{
            container_name.background = resources.getDrawable(R.drawable.bg_border_name_disabled)
        }
    }
}
