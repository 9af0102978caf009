/*
 * Shows a full-screen splash, asks the view model to fetch and cache the user's current service,
 * then after a delay opens the main service screen or the login screen. The route depends on the
 * "LoggedIn" preference, on whether Aplicacion holds a user, and on internet connectivity. Each
 * onResume starts a background timer thread kept in timerThread, and onPause interrupts it so that
 * a paused splash opens nothing. The service fetch runs independently of the timer, so navigation
 * does not wait for it.
 */
package com.dranonor.taxislibres.splash

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.login.LoginActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.tools.ConectionDetector
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.facebook.login.LoginManager

class SplashActivity : BaseActivity() {

    private lateinit var settings: SharedPreferences
    private val TAG = SplashActivity::class.java.simpleName
    private lateinit var viewModel: SplashViewModel
    /** The running delay before the next screen; onPause interrupts it. */
    private var timerThread: Thread? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)

        configViewModel()

    }

    private fun configViewModel(){
        viewModel = ViewModelProvider(this).get(
            SplashViewModel::class.java)

        // Without a stored phone number, no service is fetched, but the splash still navigates.
        val number = Aplicacion.usuarioK?.usuario?.celular
        if (number != null){
            viewModel.getCurrentService(number.toLong())
        }
    }

    override fun onResume() {
        super.onResume()
        // Preferences are re-read on every resume, and each resume starts its own timer thread;
        // onPause interrupts it.
        settings = PreferenceManager.getDefaultSharedPreferences(this)
        // Logged-in path: the delay is 3000 ms, and the destination is then chosen from the user
        // objects held in Aplicacion.
        if(settings.getBoolean("LoggedIn", false)) {
            // An interrupted sleep (the screen paused) opens no screen.
            timerThread = Thread {
                try {
                    Thread.sleep(3000)
                } catch (e: Exception) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here for the check in finally.
                    Thread.currentThread().interrupt()
                } finally {
                    if (Thread.currentThread().isInterrupted) return@Thread
                    // Chequea si el usuario ya se ha loggeado exitosamente, en caso de haberlo hecho se pasa directamente a
                    // la actividad principal
                    if (settings.getBoolean("LoggedIn", false)) {

                        // Either user object in Aplicacion is enough to skip login. With neither
                        // present, the saved login state is stale and is cleared below.
                        if (Aplicacion.usuario != null || Aplicacion.usuarioK != null) {
                            val intent = Intent(this, MainCreateServiceActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            // Each commit writes synchronously, which is acceptable here because
                            // this runs on the timer thread, not the main thread.
                            settings.edit().remove("LoggedIn").commit()
                            settings.edit().remove("GCMToken").commit()
                            settings.edit().remove("tarjetaCredito").commit()
                            Aplicacion.usuario = null
                            Aplicacion.dataUserVale = null
                            Aplicacion.stateServicioFront = false
                            LoginManager.getInstance().logOut()
                            val intent = Intent(this, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        // De lo contrario, el usuario podrá ingresar por primera vez a la actividad
                    } else {

                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
            timerThread?.start()
        }
        else {
            // Not logged in: with internet, login opens after 2000 ms; without it, a toast is
            // shown and the activity finishes after 4000 ms.
            if (ConectionDetector(application).isConnectedInternet) {
                timerThread = Thread {
                    try {
                        Thread.sleep(2000)
                    } catch (e: Exception) {
                        Thread.currentThread().interrupt()
                    } finally {
                        if (Thread.currentThread().isInterrupted) return@Thread
                        val intent = Intent(this, LoginActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK removes this splash from the task, so
                        // no finish() call is needed and Back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                }
                timerThread?.start()
            } else {
                LogTaxisLibres.i(TAG, "Verify conection")
                Toast.makeText(this, "Por favor verifica tu conexión a internet", Toast.LENGTH_LONG).show()
                // This local thread shadows the field, so onPause cannot interrupt it, and
                // finish() runs even if the screen was paused.
                val timerThread = Thread {
                    try {
                        Thread.sleep(4000)
                    } catch (e: Exception) {
                    } finally {
                        finish()
                    }
                }
                timerThread.start()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Wakes the sleeping timer so that it exits without navigating; this is a no-op when no
        // timer was stored.
        timerThread?.interrupt()
    }

}
