package com.dranonor.taxislibres.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.chat.ChatActivity
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainCreateServiceActivity
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

/**
 * MessageReceivedNotification
 *
 * Clase que construye notificaiones por mensajes recibidos mediante firebase
 *
 * @property context the Contexto de la aplicacion
 * @property soundUri  the Uri sonido de alerta
 */
class MessageReceivedNotification(val context: Context) {

    private val TAG = MessageReceivedNotification::class.java.simpleName
    private val CHANNEL_ID_NOTI_TAXIS_LIBRES = "com.dranonor.taxislibres"
    private var soundUri: Uri? = null
    private var channelId = CHANNEL_ID_NOTI_TAXIS_LIBRES

    /**
     * Se ejecuta cuando se recibe un mensaje mediante firebase
     *
     * El mensaje vendra con el formato
     *
     * "payload":String con el mensaje
     * "action":String con la accion que deberia tomar el usuario
     *
     * @param from origen del mensaje
     * @param data valor del mensaje enviado
     */
    fun onMessageReceived(from: String, data: Map<String, String>) {

        LogTaxisLibres.i(TAG, "Message Receive: $data")
        LogTaxisLibres.d(TAG, "From: $from \n ${data["action"]}")
        for (key in data.keys) {
            LogTaxisLibres.d(TAG, "[$key] : ${data[key]}")
        }
        val action = data["action"]
        val payload = data["payload"]
        // Messages without "action" are only logged: no notification and no in-app broadcast.
        if (action == null) return

        // The default alert sound is set before the when because createChannel() and the pre-26
        // builder read soundUri; "servicioCancelado" replaces it with its own sound and channel, as
        // a channel keeps the sound it was created with.
        soundUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound_notification)
        channelId = CHANNEL_ID_NOTI_TAXIS_LIBRES
        when (action) {
            "conductorAlFrente" -> {
                //El conductor ha llegado
                if (!Aplicacion.mFirsPlane)
                    showNotificationPendingMainMenu(
                        "Tu taxi ha llegado",
                        "Te espera para iniciar el recorrido"
                    )
            }
            "ABORDOCONFIRMADO" -> {
                //El pasajero ha abordado el taxi correctamente
                if (!Aplicacion.mFirsPlane)
                    showNotificationPendingMainMenu(
                        "Buen viaje",
                        "Estamos contigo durante el recorrido"
                    )
            }
            "servicioFinalizado" -> {
                //El servicio ha finalizado
                if (!Aplicacion.mFirsPlane)
                    showNotificationPendingMainMenu(
                        "Gracias por usar taxis libres",
                        "Aqui estamos para la próxima"
                    )
            }
            "nuevoMensaje" ->{
                // The chat message is stored whether or not the app is in the foreground; only the
                // system notification depends on mFirsPlane.
                val stored = procesarNuevoMensaje(payload)
                if (!Aplicacion.mFirsPlane) {
                    Aplicacion.newMessageReceive()
                    // Shows the most recent stored chat message, which is the one just appended;
                    // nothing when parsing failed.
                    if (stored) Aplicacion.getMensajesChat()?.last()?.let {
                       if (it.mensaje!=null)
                           // Id 1324 is shared with the reservation notifications, so a chat
                           // message replaces a showing "Reserva activa" alert and vice versa.
                           notification("Mensaje del conductor",
                                it.mensaje!!,  pendingIntent(context, ChatActivity::class.java), Constants.ID_NOTIFICATION_NEW_MSJ)
                    }
                }
            }
            "reservaActiva" -> {
                //La reserva esta proxima a buscar un taxi
                processReservationEnable(payload)
                // The reservation JSON is stored even in the foreground; only the system
                // notification is skipped there.
                if (!Aplicacion.mFirsPlane)
                    notification("Reserva activa","La reserva está próxima a buscar un taxi",
                        pendingIntent(context, MainCreateServiceActivity::class.java),1324)
            }
            "reservaBusqueda" -> {
                //El servicio de recoleccion esta buscando un taxi
                processReservationEnable(payload)
                if (!Aplicacion.mFirsPlane)
                    notification("Reserva buscando taxi","La reserva está buscando un taxi",
                        pendingIntent(context, MainCreateServiceActivity::class.java),1324)
            }
            "conductorAsignado" -> {
                //Tu taxi ha sido encontrado
                if (!Aplicacion.mFirsPlane)
                    showNotificationPendingMainMenu(
                        "Taxi encontrado",
                        "Hemos conseguido un taxi"
                    )
            }

            "servicioCancelado" -> {
                if (!Aplicacion.mFirsPlane) {
                    soundUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound_cancelled)
                    channelId = "$CHANNEL_ID_NOTI_TAXIS_LIBRES.cancelado"
                    showNotificationPendingMainMenu(
                        "Taxi cancelado",
                        "El servicio fue cancelado"
                    )
                }
            }
        }
        //Broadcast para broadcastReceiver dentro de la app
        LogTaxisLibres.i(TAG, "Action: $action")
        // Sent for every action, including ones the when does not handle and regardless of
        // mFirsPlane, so in-app receivers filter on the action string. The "data" extra holds the
        // whole map as JSON.
        val intent = Intent(action)
        intent.putExtra("data", Gson().toJson(data))
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Procesa el mensaje recibido, para guardarlo en el arreglo de mensajes del chat
     *
     * @param stringMensaje es el mensaje recibido en formato JSON
     */
    private fun procesarNuevoMensaje(stringMensaje: String?): Boolean {
        try {
            val jsonElement: JsonElement = JsonParser().parse(stringMensaje)
            val jsonObjectMain = jsonElement.asJsonObject
            val mensajeToChat = Mensaje()
            // toUser = true marks the message as coming from the driver for the chat screen.
            mensajeToChat.toUser = true
            mensajeToChat.fechaCreacion = jsonObjectMain.get("fechaCreacion").asLong
            mensajeToChat.id = jsonObjectMain.get("id").asInt
            mensajeToChat.mensaje = jsonObjectMain.get("mensaje").asString
            val mensajes = Aplicacion.getMensajesChat()
            mensajes?.add(mensajeToChat)
            Aplicacion.setMensajesChat(mensajes)
            return true
        } catch (e: Exception) {
            // A missing field, a wrong type or a payload that is not a JSON object skips the
            // message; it is only logged.
            LogTaxisLibres.i(TAG, "Error:${e.message}")
            return false
        }
    }

    /**
     * Procesa el mensaje recibido, para guardarlo en el atributo reservationEnable de Aplicacion
     *
     * @param jsonStriReservation es el mensaje recibido en formato JSON
     */
    private fun processReservationEnable(jsonStriReservation: String?) {
        try {
            // Valida que el JSON corresponda a un Servicio
            val servicio: Servicio = Gson().fromJson(jsonStriReservation, Servicio::class.java)
            // Assigned only after the payload parses as a Servicio; on a syntax error the previous
            // reservationEnable value is kept.
            Aplicacion.setReservationEnable(jsonStriReservation)
        }catch(e:JsonSyntaxException){
            LogTaxisLibres.i(TAG, "Syntaxis Exception:${e.message}")
        }
    }

    /**
     *  Calcula el deeplink de la principal pantalla de la app.
     *  Abre la notificaci+on con titulo y mensaje
     *  @param title titulo de la notificacion.
     *  @param body mensaje de la notificacion.
     */

    private fun showNotificationPendingMainMenu(title: String, body: String) {
        // Every status alert uses id 1001, so each new status replaces the previous one instead of
        // stacking.
        notification(title, body, pendingIntent(context, MainCreateServiceActivity::class.java), Constants.ID_NOTIFICATION_TAXIS_LIBRES)
    }

    /**
     *  Abre la notificaci+on con titulo y mensaje
     *  @param title titulo de la notificacion.
     *  @param body mensaje de la notificacion.
     *  @param pendingIntent Intent para abrir la nueva pantalla a partir de la notificación.
     *  @param idNotification  Id de la notificación
     */
    private fun notification(title: String, body: String, pendingIntent: PendingIntent, idNotification: Int) {
        // The channel must exist before notify() on API 26+, otherwise the notification is not
        // shown.
        createChannel()
        // On API 26+ sound, vibration and lights come from the channel; older versions set them on
        // the builder itself. The pattern alternates wait and vibrate times in milliseconds: wait
        // 1000, vibrate 1000, wait 1000, vibrate 1000.
        val notificationBuilder = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context,channelId)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            else Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(soundUri)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000))
                .setLights(Color.GREEN, 3000, 3000)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager = NotificationManagerCompat.from(context)
        // Builder.build() is used only from API 16; below that nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(idNotification, notificationBuilder.build())
        }
    }

    /**
     *  Opciones para las notificaones con contenido importantes
     */
    fun createChannel() {
        // Notification channels exist only from API 26.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return

        val soundUri = soundUri
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The user-visible name of the channel.
        val name: CharSequence = "taxis-libres"
        // The user-visible description of the channel.
        val description = "Description"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channelId, name, importance)
        mChannel.description = description
        mChannel.setSound(soundUri, audioAttributes)
        mChannel.lightColor = Color.GREEN
        mChannel.vibrationPattern = longArrayOf(100, 100, 100, 100)
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannel(mChannel)
    }

    /**
     *  Calcula el pending intent basado en el contexto para estar en la actividad solicitada.
     *  @param context contexto actual para ser anexado al intent.
     *  @param activity actividad a la que se debe dirigir el intent.
     *  @return pending intent para la actividad solicitada.
     */
    private fun pendingIntent(context: Context, activity: Class<*>): PendingIntent = PendingIntent.getActivity(context, 0, Intent(context, activity), PendingIntent.FLAG_UPDATE_CURRENT)

}
