package com.dranonor.taxislibres.service

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * MyFirebaseMessagingService
 *
 * Servicio personalizado de firebase para el envio de mensajes mediante por notificaiones
 *
 * @property messageReceivedNotification the Envio de notificaciones con los mensajes recibidos por firebase
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    private var  messageReceivedNotification: MessageReceivedNotification? = null


    /**
     * Se ejecuta cuando se detecta un nuevo Token fcm en el firebase
     *
     * @param token Nuevo token de FCM.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Empty tokens are ignored, so the previously stored token stays in use.
        if (token.isNotEmpty()) {
            LogTaxisLibres.i(TAG, "New Token FCM received")
            // Se configura el nuevo valor de token
            Aplicacion.tokenFcm = token
        }
    }


    /**
     * Se ejecuta cuando se recibe un mensaje mediante firebase
     *
     * @param remoteMessage mensaje recibido.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        LogTaxisLibres.i(TAG, "Message Receive notification: ${remoteMessage.notification}")
        LogTaxisLibres.i(TAG, "Message Receive: ${remoteMessage.data}")
        LogTaxisLibres.d(TAG, "From: ${remoteMessage.from} \n ${remoteMessage.data["action"]}")
        for (key in remoteMessage.data.keys) {
            LogTaxisLibres.d(TAG, "[$key] : ${remoteMessage.data[key]}")
        }

        // Created once per service instance and reused for later messages.
        if(messageReceivedNotification==null)
            messageReceivedNotification= MessageReceivedNotification(applicationContext)
        // Requires a non-null sender; the !! throws if from is null.
        messageReceivedNotification!!.onMessageReceived(remoteMessage.from!!,remoteMessage.data)

    }

    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.simpleName
    }

}
