/*
 * Lets the user replace the email stored on their account with one returned by a Google, Facebook
 * or Huawei sign-in. The Google (non-HMS), Huawei and Facebook paths shown here end in
 * updateEmail, which builds a RequestUpdateUser from respLogin and hands it to
 * SelectEmailViewModel. The activity observes the view model's LiveData. When a response with a
 * user id and email arrives, it writes that email into Aplicacion.usuarioK and shows a
 * confirmation that closes the screen. Google and Huawei results come back through
 * onActivityResult, and Facebook's through the registered callbackManager. When
 * GlobalEnvSetting.isHms() is true, the Google button goes through GoogleSignInHms instead, and
 * its result is read from incoming intents in onStart and onNewIntent.
 */
package com.dranonor.taxislibres.enteremail

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.enteremail.providers.AccountUserHuawei
import com.dranonor.taxislibres.enteremail.providers.FacebookCallbackRes
import com.dranonor.taxislibres.enteremail.providers.GoogleSignIn
import com.dranonor.taxislibres.enteremail.providers.GoogleSignInHms
import com.dranonor.taxislibres.enteremail.providers.HuaweiSignIn
import com.dranonor.taxislibres.enteremail.providers.ResponseDataFacebook
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.xms.g.utils.GlobalEnvSetting

class SelectEmailActivity : BaseActivity(), ResponseDataFacebook, AccountUserHuawei {

    private val TAG = SelectEmailActivity::class.java.simpleName
    private lateinit var selectEmailViewModel : SelectEmailViewModel
    lateinit var facebookCallback: FacebookCallbackRes
    lateinit var callbackManager: CallbackManager
    lateinit var googleSignIn: GoogleSignIn
    lateinit var huaweiSignIn: HuaweiSignIn
    /**
     * Built during field initialization, before onCreate runs; on HMS it both starts the Google
     * flow and inspects intents that reach this activity.
     */
    var googleSignInHms: GoogleSignInHms = GoogleSignInHms(this)


    /**
     * This is an instance member, so a caller needs a SelectEmailActivity object to use it; it
     * only starts this screen from the given activity.
     */
    fun startActivity(activity: Activity){
        activity.startActivity(Intent(activity,SelectEmailActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_email)
        makeStatusBarTransparent(this)
        // Both helpers are lateinit and must be set before actionBtns wires the buttons and before
        // onDestroy signs out.
        googleSignIn = GoogleSignIn(this)
        huaweiSignIn = HuaweiSignIn(this)
        actionBtns()
        // Creates the view model that updateEmail depends on, and calls userUpdated, which creates
        // the LiveData that requestUpdateUser later writes to.
        configViewModel()
        eventFirebaseAnalytics("menu_select_email")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Google sign-out runs on every destroy; the Huawei sign-out runs only on HMS, the
        // only case where the Huawei button is visible.
        googleSignIn.signOut()
        if (GlobalEnvSetting.isHms()){
            huaweiSignIn.signOutHuawei()
        }
    }

    override fun onStart() {
        super.onStart()
        if (GlobalEnvSetting.isHms()){
            // On HMS the Google result arrives as an intent, so it is checked on start and again
            // in onNewIntent when the existing activity receives a new intent.
            googleSignInHms.checkIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (GlobalEnvSetting.isHms()){
            googleSignInHms.checkIntent(intent)
        }
    }

    /**
     *  Metodos para levantar los botones
     */

    private fun actionBtns(){
        findViewById<CardView>(R.id.btn_google).setOnClickListener {
            if (GlobalEnvSetting.isHms()){
                googleSignInHms.AppAuthGoogleSignIn(it)
                // The screen finishes right after the HMS Google flow starts; any result is
                // handled by checkIntent when an intent next reaches this activity.
                finish()
            }else {
                signInGoogle()
            }
        }
        findViewById<CardView>(R.id.btn_facebook).setOnClickListener {
            signInFacebook()
        }
        findViewById<CardView>(R.id.btn_huawei).setOnClickListener {
            signInHuawei()
        }
        if (!GlobalEnvSetting.isHms()){
            // Hiding the button outside HMS means signInHuawei can only be triggered on HMS.
            findViewById<CardView>(R.id.btn_huawei).visibility=View.GONE
        }
        facebookCallback = FacebookCallbackRes(this)
        callbackManager = CallbackManager.Factory.create()
        // The login result reaches facebookCallback only after onActivityResult forwards the login
        // request code to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,facebookCallback)
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun configViewModel(){
        selectEmailViewModel = ViewModelProviders.of(this)
            .get(SelectEmailViewModel::class.java)
        // The progress dialog is always hidden first; the email is stored and confirmed only when
        // the response carries both a user id and a non-null email.
        selectEmailViewModel.userUpdated().observe(this, Observer<ResponseUpdateUser> { respUpdate ->
            hideAlertProgress()
            respUpdate?.usuario?.id?.let { _ ->
                val emailNew = respUpdate?.usuario?.email
                if (emailNew != null){
                    val usuarioK = Aplicacion.usuarioK
                    // This updates the cached user in place; if Aplicacion.usuarioK is null, the
                    // assignment is skipped and null is written back.
                    usuarioK?.usuario?.email = respUpdate!!.usuario!!.email
                    Aplicacion.usuarioK = usuarioK
                    alert(respUpdate!!.usuario!!.email!!)
                }
            }
        })
    }

    /**
     *  Metodos
     */
    private fun alert(email:String){
        eventFirebaseAnalytics("enter_email")
        // Only the positive button closes the screen; the negative one keeps the user here so they
        // can pick another account.
        showAlertMessageWithCallback("El correo\n$email\nha sido actualizado.",this,object: ButtonPositiveNegativeAlert{
            override fun positiveBtn() {
                finish()
            }
            override fun negativeBtn() {
            }
        })
    }

    private fun updateEmail(email:String){
        // Precondition: respLogin and its user id must be non-null, or !! throws before any
        // request is sent.
        val user = RequestUpdateUser(
            respLogin!!.usuario?.celular,
            getDeviceId(this),
            email,
            null,
            respLogin!!.usuario?.id!!,
            null,
            null,
            getClientOs()
        )
        // The observer in configViewModel hides this dialog once the view model publishes the
        // response.
        showAlertDialog("Actualizando el correo seleccionado",this)
        selectEmailViewModel.requestUpdateUser(user)
    }

    /**
     *  Inicio session FACEBOOK
     */

    /*  Iniciamos session de facebook    */
    private fun signInFacebook(){
        // Asks for the email and public_profile read permissions; the result comes back through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
    }

    override fun userProfileFacebook(name: String, email: String, id: String) {
        // The Facebook email is shown and sent as received, without the trimming that email()
        // applies.
        Toast.makeText(this,"email facebook: $email", Toast.LENGTH_LONG).show()
        updateEmail(email)
    }


    /**
     *  Inicio session GOOGLE
     */

    /*     Intentemos logarnos en Play Services     */
    private fun signInGoogle(){
        googleSignIn.signInGoogle(this)
    }


    /**
     *  Inicio session HUAWEI
     */

    /*     Intentemos logarnos con la cuenta Huawei     */
    private fun signInHuawei(){
        huaweiSignIn.signInHuawei(this)
    }

    override fun email(email: String) {
        updateEmail(email.trim())
    }


    /**
     *  metodo para resultado de session de cada proveedor
     */

    /* Proceso de respuesta de logeo de usuario       */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // GOOGLE
        if (requestCode == GoogleSignIn.RC_SIGN_IN_WITH_GOOGLE){
            data?.let {
                val email = googleSignIn.handleSignResultGetEmail(it)
                if (email != null && email.length > 0){
                    updateEmail(email)
                }
            }
        }

        // HUAWEI
        if (requestCode == HuaweiSignIn.RC_SIGN_IN_WITH_HUAWEI){
            data?.let {
                val email = huaweiSignIn.handleSignResultGetEmail(it)
                // Unlike the Google branch, a null or empty Huawei email shows an alert instead of
                // being ignored.
                if (email != null && email.length > 0){
                    updateEmail(email)
                }else {
                    showAlertMessage("La cuenta de huawei seleccionada no tiene correo registrado",this)
                }
            }
        }

        // FACEBOOK
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // Only the Login request code is passed to callbackManager; without this forwarding,
            // facebookCallback never sees the login result.
            if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) { // Facebook
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) { // Facebook
            }
        }
    }

    /**
     * Reads this app's signing certificates and logs a Base64 SHA digest for each one; a missing
     * package or algorithm ends the loop without logging anything further.
     */
    fun printHash() {
        // Logs the SHA hash of each signing certificate
        try {
            val info = getPackageManager().getPackageInfo(
                getPackageName(),
                PackageManager.GET_SIGNATURES
            );
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }
    }

}
