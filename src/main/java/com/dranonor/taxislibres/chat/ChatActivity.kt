/*
 * Shows the chat for the current service and lets the user send messages or phone the driver. The
 * list on screen is a copy of the chat list held by Aplicacion, and each refresh rebuilds it from
 * there. Refreshes come from three paths: a "nuevoMensaje" broadcast handled in processEvent, the
 * ChatViewModel reply to a sent message, and onResume when the two lists differ in size.
 * MainViewModel's service supplies the service id, the bar title and the driver's phone, and
 * closes the screen once the service leaves the accepted states.
 */
package com.dranonor.taxislibres.chat

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainViewModel
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChatActivity : BaseActivity() {

    private var messagesList: ListView? = null
    private var textMessageEditText: EditText? = null
    private val TAG = ChatActivity::class.java.simpleName
    private var message: String? = null
    private var messagesAdapter: ChatMessageAdapter? = null
    /**
     * Backing list of messagesAdapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private var items: ArrayList<Mensaje>? = null
    private var mNotificationManager: NotificationManager? = null
    private var btnSendMsj: Button? = null
    private lateinit var mainViewModel: MainViewModel
    private lateinit var chatViewModel: ChatViewModel
    /**
     * Set only from an observed service in an accepted state; sendTextMessage needs it to be
     * non-null.
     */
    private var idServicio: Long? = null
    private var numberPhoneDriver: String? = null

    companion object {
        private const val MY_PERMISSIONS_REQUEST_CALL_PHONE = 0
        fun onStartActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ChatActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        super.registerReceiver("nuevoMensaje")

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Opening the chat removes any pending new-message notification.
        mNotificationManager!!.cancel(Constants.ID_NOTIFICATION_NEW_MSJ)

        items = ArrayList<Mensaje>()
        messagesAdapter = ChatMessageAdapter(this, R.layout.adapter_mensaje, items)
        messagesList = findViewById(R.id.messagesList)
        messagesList!!.adapter = messagesAdapter
        textMessageEditText = findViewById(R.id.textMessageText)
        btnSendMsj = findViewById(R.id.sendTextMessageButton)
        btnSendMsj!!.typeface = Aplicacion.getFontAwesomeTypeface()

        configViewModel()
        registerReceiver("nuevoMensaje")

        eventFirebaseAnalytics("menu_chat")
        Aplicacion.getThereMessageUnread()
        // Marks the chat as open; onDestroy clears this flag.
        Aplicacion.chatOpened(true)
    }

    override fun onResume() {
        super.onResume()
        CoroutineScope(Dispatchers.Main).launch {
            // A null local list counts as size 0, so any stored messages trigger a reload.
            val sizeListItems = items?.size ?: 0
            val sizeListApp = Aplicacion.getMensajesChat()?.size
            if (sizeListApp == null || sizeListItems != sizeListApp) {
                newMessageReceive()
            }
            // Waits half a second before scrolling to the last row.
            delay(500)
            messagesList?.let {
                messagesList?.smoothScrollToPosition(messagesAdapter!!.count)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Aplicacion.chatOpened(false)
    }

    private fun configViewModel() {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        mainViewModel.serviceBd?.observe(this, Observer {
            it?.let {
                // Only these three states keep the chat open; any other non-null service closes
                // the screen.
                if (it.estado == "CONFIRMADO" || it.estado == "ALFRENTE" || it.estado == "ABORDOCONFIRMADO") {
                    idServicio = it.id
                    it.nombreConductorAsignado?.let { nombreConductor ->
                        val name = nombreConductor.split(" ")[0]
                        supportActionBar!!.title = name.toLowerCase().capitalize()
                    }
                    it.telefonoDestino?.let { phone ->
                        numberPhoneDriver = phone
                    }

                } else {
                    finish()
                }
            }
        })

        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)
        // Emits the result of each message sent through chatViewModel.sendMessage.
        chatViewModel.getMessage().observe(this, Observer {
            it?.let {
                handleMensajeResponse(it)
            }
        })

    }

    override fun processEvent(intent: Intent) {
        val action = intent.action
        if (action == "nuevoMensaje") {
            CoroutineScope(Dispatchers.Main).launch {
                newMessageReceive()
                messagesList?.let {
                    messagesList?.smoothScrollToPosition(messagesAdapter!!.count)
                }
            }
        }
    }

    /**
     * The View parameter is unused; the text is read from textMessageEditText.
     */
    fun sendTextMessage(v: View) {
        try {
            LogTaxisLibres.i("Chat", "sendMessage")
            message = textMessageEditText!!.text.toString()
            // An empty field sends nothing; whitespace-only text is still sent.
            if (message != "") {
                LogTaxisLibres.i("Chat", "Message: $message")
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(textMessageEditText!!.windowToken, 0)
                val mensaje = Mensaje()
                mensaje.mensaje = message
                // Throws if no service id has been observed; the catch below absorbs it before the
                // field is cleared.
                mensaje.servicio = idServicio!!.toInt()
                // Cleared only once the message can be sent, so a failure keeps the text.
                textMessageEditText!!.setText("")
                chatViewModel.sendMessage(mensaje)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
        }
        if (id == R.id.action_call) {
            callToDriver()
        }
        // The super call runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun handleMensajeResponse(mensaje: Mensaje?) {
        mensaje?.let {
            LogTaxisLibres.i(TAG, "Mensaje ID: ${it.id!!}")
            // Appends the sent message to the shared chat list; if that list is null nothing is
            // added.
            val list = Aplicacion.getMensajesChat()
            list?.add(it)
            CoroutineScope(Dispatchers.Main).launch {
                // Writes the list back before newMessageReceive copies it into items.
                Aplicacion.setMensajesChat(list)
                newMessageReceive()
                messagesList?.let {
                    messagesList?.smoothScrollToPosition(messagesAdapter!!.count)
                }
            }
        }
    }

    private fun newMessageReceive() {
        items?.clear()
        // A null shared list leaves the screen empty.
        items?.addAll(Aplicacion.getMensajesChat() ?: mutableListOf())
        messagesAdapter!!.notifyDataSetChanged()
    }

    private fun callToDriver() {
        // Without CALL_PHONE this method only requests it (on Android 6.0 and later) and places no
        // call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_CALL_PHONE)
            }
        } else {
            if (numberPhoneDriver != null) {
                // Builds a tel: URI from the stored driver phone for a direct ACTION_CALL.
                val uri = "tel: " + numberPhoneDriver
                LogTaxisLibres.i(TAG, "LLamada a: $uri")
                val intent = Intent(Intent.ACTION_CALL, Uri.parse(uri))
                startActivity(intent)
            } else {
                // Shown when no phone came with the observed service.
                showAlertMessage("Disculpanos pero en el momento no tenemos acceso al n\u00famero de tel\u00e9fono del Conductor",
                    this)
            }
        }
    }
}
