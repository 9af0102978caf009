/*
 * Polls the server for the state of one reservation on a one-second Timer and reacts when that
 * state changes. enqueueWork sends the Servicio as a serializable extra. onHandleWork reads it
 * back, sets the polling interval and starts the Timer. Each MainTask tick advances a counter, and
 * when it reaches limitRepeatRequest the reservation is fetched on an IO coroutine and passed to
 * handleResponseReservationById. That handler saves confirmed or abandoned reservations locally
 * and republishes a changed ON_ASSIGNMEN state through Aplicacion and stateUpdated. On terminal
 * states it clears the shared isEnable flag so the next tick cancels the Timer.
 */
package com.dranonor.taxislibres.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.reservation.ResponseCreateReservation
import com.dranonor.taxislibres.repository.RepositoryServiceDataBase
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.reservation.reservationlist.StateReservation
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReservationJobService(

    ) : JobIntentService() {

    private val TAG = ReservationJobService::class.java.simpleName

    /**
     * Tick counter. A value of 0 makes the next tick query at once, and after a query the counter
     * restarts from 1.
     */
    private var contadorServicio: Int = 0
    /**
     * Counter value at which the next query fires. It is 30 by default and lowered to 10 by
     * updateTimer while the reservation is ON_ASSIGNMEN.
     */
    private var limitRepeatRequest: Int = 0

    private var serviceReservation: Servicio? = null

    private var timer: Timer? = null

    private lateinit var intent : Intent

    private val JBO_ID = 1003

    private lateinit var repositoryServiceDataBase: RepositoryServiceDataBase

     private var repositoryTaxisLibres : RepositoryTaxisLibres = RepositoryTaxisLibres()


    override fun onCreate() {
        super.onCreate()
        isEnable = true

    }

    companion object {

        /**
         * Runs after the stored reservation is replaced with a changed ON_ASSIGNMEN state, on the
         * IO dispatcher thread that fetched the response.
         */
        var stateUpdated : (() -> Unit)? = null
        /**
         * Shared across instances. onCreate sets it and handleResponseReservationById clears it,
         * which makes MainTask stop its Timer.
         */
        var isEnable = false
    }

    override fun onHandleWork(intent: Intent) {
        // Reset for each work item, so a shorter interval left by an earlier reservation does not
        // carry over.
        limitRepeatRequest = 30
        repositoryServiceDataBase = RepositoryServiceDataBase(application)
        serviceReservation = intent.getSerializableExtra("reservation") as Servicio
        val estadoReserva = serviceReservation!!.estadoReserva
        updateTimer(estadoReserva!!)
        startService()
    }

    fun enqueueWork(context: Context?, serviceReservation: Servicio) {

        intent = Intent(context, ReservationJobService::class.java)
        intent.putExtra("reservation", serviceReservation)
        enqueueWork(context!!, ReservationJobService::class.java, JBO_ID, intent)

    }

    private fun startService() {

        // A cancelled Timer cannot be reused. MainTask nulls the field after cancelling, so a
        // fresh Timer is created here.
        if (timer == null) timer = Timer()
        if (timer != null) {
            timer!!.scheduleAtFixedRate(MainTask(), 0, 1000)
        }
    }

    private fun consultarServicioTask(idReserva: String) {
        LogTaxisLibres.i(TAG, "idReserva $idReserva")
        CoroutineScope(Dispatchers.IO).launch {

        val response: ResponseCreateReservation? = repositoryTaxisLibres.getReservationById(idReserva)

        // A null response skips the handler, so polling carries on until the counter reaches the
        // limit again.
        if(response != null) handleResponseReservationById(response.respuestaReserva)
        }

    }

    private fun handleResponseReservationById(respuestaReserva: Servicio?){
        LogTaxisLibres.i(TAG, "Response reserva:" + Gson().toJson(respuestaReserva))

        val estadoReserva = respuestaReserva?.estadoReserva

        if (respuestaReserva != null) {
            // The interval only shrinks here, and no branch restores 30.
            updateTimer(estadoReserva!!)

            // Confirmed and abandoned are final for this service: polling stops on the next tick
            // and the reservation is copied field by field into a ServiceBd row.
            if (estadoReserva == StateReservation.CONFIRMED.value || estadoReserva == StateReservation.ABANDONED.value ) {
                isEnable = false

                    respuestaReserva.let {
                        repositoryServiceDataBase.insertService(
                            ServiceBd(
                                id = respuestaReserva.idServicioRa.toLong(),
                                barrioOrigen = respuestaReserva.barrioOrigen,
                                caducidadAsignacionServicio = respuestaReserva.caducidadAsignacionServicio,
                                direccionMostrar = respuestaReserva.direccionMostrar,
                                direccionPrincipal = respuestaReserva.direccionPrincipal,
                                estado = respuestaReserva.estadoReserva,
                                fecha = respuestaReserva.fecha,
                                idCiudad = respuestaReserva.idCiudad,
                                latitud = respuestaReserva.latitud,
                                longitud = respuestaReserva.longitud,
                                latitudDestino = respuestaReserva.latitudDestino,
                                longitudDestino = respuestaReserva.longitudDestino,
                                medioPago = respuestaReserva.medioPago,
                                nombreUsuario = respuestaReserva.nombreUsuario,
                                origen = respuestaReserva.origen,
                                tamanoVehiculo = respuestaReserva.tamanoVehiculo,
                                telefonoOrigen = respuestaReserva.telefonoOrigen,
                                tipoAsignacion = respuestaReserva.tipoAsignacion,
                                tipoServicio = respuestaReserva.tipoServicio,
                                usuario = respuestaReserva.usuario.toLong(),
                                costo = respuestaReserva.costo,
                                propina = respuestaReserva.propina,
                                descPago = respuestaReserva.descPago,
                                direccionDestino = respuestaReserva.direccionDestino,
                                codigoServicio = respuestaReserva.procesoJBPM.toInt(),
                                numeroVale = respuestaReserva.numeroVale
                            )
                        )

                    }

            } else if (estadoReserva == StateReservation.ON_ASSIGNMEN.value) {
                // Only a stored reservation with a known state that differs from the server's is
                // overwritten, so unchanged polls do not fire stateUpdated.
                if (Aplicacion.getReservationEnable() != null && Aplicacion.getReservationEnable()?.estadoReserva != null) {
                    if (Aplicacion.getReservationEnable()?.estadoReserva != respuestaReserva.estadoReserva) {
                        val toJson = Gson().toJson(respuestaReserva)

                        Aplicacion.setReservationEnable(toJson)
                        stateUpdated?.invoke()

                    }
                }

            } else if (estadoReserva == StateReservation.CANCELLED.value) {
                // A cancelled reservation stops polling without being saved locally.
                isEnable = false
            }

        }
    }

    fun updateTimer(state: String){

            if (state == StateReservation.ON_ASSIGNMEN.value) {
                limitRepeatRequest = 10
            }

    }

    private inner class MainTask : TimerTask() {

        override fun run() {

            if(!isEnable){
                timer?.cancel()
                timer = null
                LogTaxisLibres.i(TAG, "This should stop timer")
                return

            }else{
                // With a limit of 30, the first tick sees 0 and queries, leaving the counter at 2.
                // Ticks then see 2..29 without querying, and the tick that sees 30 queries again,
                // so queries come 29 seconds apart (9 seconds with a limit of 10).
                if (contadorServicio >= limitRepeatRequest || contadorServicio == 0) {
                    contadorServicio = 1
                    serviceReservation?.let {
                        val idReserva = it.idReserva
                        consultarServicioTask(idReserva)
                    }
                }

            }
            LogTaxisLibres.i(TAG, "contador $contadorServicio")
            contadorServicio += 1
        }

    }
}
