/*
 * Polls a remote backend once a second while a taxi service is stored locally, and copies status
 * changes, the final cost and the assigned driver's details into the local database. Work enqueued
 * through enqueueWork reaches onHandleWork, which builds the database repository and starts the
 * timer. On each tick MainTask reads the stored service and launches IO coroutines for status,
 * driver and location requests, whose handlers write results back. The companion flag isEnable is
 * shared state: onCreate sets it, a tick clears it, and the following tick cancels the timer.
 * Driver positions go to the companion callback locationDriverInService, if one is set.
 */
package com.dranonor.taxislibres.service

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.DriverServiceResponse
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.SesionConductor
import com.dranonor.taxislibres.model.modelkt.RespLocationDriver
import com.dranonor.taxislibres.repository.RepositoryServiceDataBase
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.tools.LogTaxisLibres

import java.util.Objects
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceJobService : JobIntentService() {
    private val TAG: String = ServiceJobService::class.java.simpleName
    private var timer: Timer? = null

    /**
     * Job id handed to JobIntentService.enqueueWork; work for this service class is always
     * enqueued under this one id.
     */
    private val JBO_ID = 1002

    private var intent: Intent? = null
    private var repositoryTaxisLibres: RepositoryTaxisLibres = RepositoryTaxisLibres()

    private lateinit var repositoryServiceDataBase: RepositoryServiceDataBase
    var servicioBd: ServiceBd? = null
    /**
     * Tick counter that paces the requests: it is reset to 1 whenever a status query fires and is
     * incremented once per tick.
     */
    private var contadorServicio = 0

    /**
     * Stays 0 until onHandleWork sets it to 10.
     */
    private var limitRepeatRequest = 0

    override fun onCreate() {
        super.onCreate()
        // Re-arms the shared flag so a new instance polls again after an earlier tick cleared it.
        isEnable = true
    }

    override fun onHandleWork(intent: Intent) {
        // With 10, the status query fires on the first tick and then every 10 ticks (counter 0,
        // then 11, is reset to 1).
        limitRepeatRequest = 10
        // Must be assigned before startService, because MainTask reads this lateinit repository on
        // its first tick, which runs with no delay.
        repositoryServiceDataBase = RepositoryServiceDataBase(application)

        startService()
    }

    /**
     * The context must be non-null, since the !! throws otherwise.
     */
    fun enqueueWork(context: Context?) {
        intent = Intent(context, ServiceJobService::class.java)
        enqueueWork(
            context!!,
            ServiceJobService::class.java, JBO_ID,
            intent!!
        )
    }

    private fun startService() {
        // A timer that is still running keeps its one task, so a second enqueue adds none.
        if (timer == null) {
            timer = Timer()
            // First run is immediate, then every 1000 ms at a fixed rate on the timer's own
            // thread.
            timer?.scheduleAtFixedRate(MainTask(), 0, 1000L)
        }
    }

    // Ticks once per second: queries the service status every limitRepeatRequest ticks
    // and the assigned driver's location every 5 ticks while the service is active.
    private inner class MainTask : TimerTask() {
        override fun run() {
            // Stopping happens here on the timer thread, one tick after the flag was cleared.
            if (!isEnable) {
                timer?.cancel()
                // Nulling the field lets a later startService create a fresh timer.
                timer = null
                LogTaxisLibres.i(TAG, "This should stop timer")
                return
            }

            // Re-read on every tick so that writes made by the response handlers show up on the
            // next tick.
            servicioBd = repositoryServiceDataBase.getService()
            // A cancelled or abandoned service ends polling.
            if (servicioBd != null && servicioBd?.estado != null && this@ServiceJobService.servicioBd!!.estado == "CANCELADO") {
                isEnable = false
                return
            }
            if (servicioBd != null && servicioBd?.estado != null && this@ServiceJobService.servicioBd!!.estado == "ABANDONADO") {
                isEnable = false
                return
            }
            if (servicioBd != null) {
                // Trace: counter 0 fires and becomes 1, then ticks raise it to 11, which fires
                // again and resets it to 1.
                if (contadorServicio > limitRepeatRequest || contadorServicio == 0) {
                    contadorServicio = 1
                    if (servicioBd != null) {
                        consultarServicioTask(servicioBd!!)
                    }
                }
                // The counter is 5 or 10 here, so the location request runs every five seconds.
                if (contadorServicio % 5 == 0 || contadorServicio == 0) {
                    if (servicioBd != null && servicioBd?.estado != null
                        && (servicioBd?.estado == "CONFIRMADO" || servicioBd?.estado == "ALFRENTE" || servicioBd?.estado == "ABORDOCONFIRMADO")
                    ) {
                        if (servicioBd?.idConductorAsignado != null) {
                            getLocationDriver(servicioBd?.idConductorAsignado!!)
                        }
                    }
                }
                contadorServicio++
            } else {
                // With no stored service there is nothing to poll, so the timer stops on the next
                // tick.
                isEnable = false
            }
        }
    }

    private fun consultarServicioTask(request: ServiceBd) {
        // Results are handled on the IO thread; nothing returns to the timer thread.
        CoroutineScope(Dispatchers.IO).launch {
            val servicio = repositoryTaxisLibres.statusService(request)
            handleConsultaServiceResponse(servicio)
        }

    }

    private fun handleConsultaServiceResponse(servicioResponse: Servicio?) {
        if (servicioResponse == null || servicioResponse.estado == null) {
            return
        }

        // This runs on an IO coroutine; the timer thread may replace servicioBd meanwhile, so one
        // read of it is used throughout.
        val servicioBd = this.servicioBd
        // The database is written only when the remote state differs from the stored one.
        if (servicioBd != null && servicioBd?.estado != servicioResponse.estado) {
            // A completed service arriving with a cost, while none is stored, is saved together
            // with that cost.
            if (Objects.equals(servicioResponse.estado, "CUMPLIDO") &&
                servicioBd?.costo == null && servicioResponse.costo != null
            ) {
                repositoryServiceDataBase.updateServiceAccomplished(
                    servicioResponse.estado,
                    servicioBd!!.id!!, servicioResponse.costo
                )
            } else {
                // A completed service without a cost is not written, so the stored state keeps
                // differing and the next status query asks again.
                if (Objects.equals(
                        servicioResponse.estado,
                        "CUMPLIDO"
                    ) &&
                    servicioBd?.costo == null && servicioResponse.costo == null
                ) {
                    return
                }

                repositoryServiceDataBase.updateStatusService(
                    servicioResponse.estado,
                    servicioBd!!.id!!
                )
            }
        }

        // Driver details are requested once the remote state implies a driver while none is stored
        // locally.
        if (servicioBd?.idConductorAsignado == null &&
            servicioResponse.estado != null && (Objects.equals(
                servicioResponse.estado,
                "CONFIRMADO"
            ) || Objects.equals(
                servicioResponse.estado,
                "ALFRENTE"
            ) || Objects.equals(
                servicioResponse.estado,
                "ABORDOCONFIRMADO"
            ) ||
                    Objects.equals(servicioResponse.estado, "CUMPLIDO"))
        ) {
            if (servicioBd != null) {
                getDriverService(servicioBd!!)
            }
        }
    }

    private fun getDriverService(request: ServiceBd) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = repositoryTaxisLibres.driverService(request)
            driverServiceResponse(response)
        }
    }

    private fun driverServiceResponse(driverServiceResponse: DriverServiceResponse?) {
        if (driverServiceResponse == null) {
            return
        }
        // Every required field is checked; any missing one drops the whole response without
        // writing anything.
        if (driverServiceResponse.conductores == null || driverServiceResponse.conductores.size <= 0) {
            return
        }
        if (driverServiceResponse.conductores[0] == null) {
            return
        }
        val sesion: SesionConductor? = driverServiceResponse.conductores[0]
        if (sesion?.conductor == null) {
            return
        }
        if (sesion.automovil == null) {
            return
        }
        if (sesion.indicadores == null || driverServiceResponse.idServicio == null) {
            return
        }
        if (sesion.conductor?.nombres == null || sesion.conductor?.celular == null || sesion.conductor?.email == null ||
            sesion.automovil?.placa == null || sesion.automovil?.marca == null || sesion.automovil?.linea == null
        ) {
            return
        }
        if (sesion.indicadores?.promedio == null || sesion.indicadores?.calificaciones == null) {
            return
        }
        // Only the first driver session in the list is stored.
        repositoryServiceDataBase.updateDriverService(
            driverServiceResponse.idServicio!!.toInt()
                .toLong(), driverServiceResponse.estadoServicio,
            sesion.conductor!!.id, sesion.conductor!!.nombres, sesion.conductor!!.celular,
            sesion.conductor!!.email, sesion.automovil!!.placa, sesion.automovil!!.marca,
            sesion.automovil!!.linea, sesion.indicadores!!.calificaciones!!,
            sesion.indicadores!!.promedio!!, sesion.photoUrl
        )
    }

    private fun getLocationDriver(idDriver: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val driver :RespLocationDriver? = repositoryTaxisLibres.getLocationDriver(idDriver)

            if (driver != null && driver.speed != null) {
                if (driver.location != null && driver.location.coordinates != null) {
                    // Index 1 is read as latitude and index 0 as longitude, so exactly two values
                    // are needed.
                    if (driver.location.coordinates.isNotEmpty() && driver.location.coordinates.size == 2) {
                        val latitud: Double = driver.location.coordinates[1]
                        val longitud = driver.location.coordinates[0]
                        val speed = driver.speed
                        val angle = driver.bearing
                        if (locationDriverInService != null) {
                            // The callback runs on an IO dispatcher thread, not the main thread.
                            locationDriverInService!!(latitud,longitud,speed,angle)
                        }
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Shared by every instance and by the timer thread.
         */
        var isEnable = false
        /**
         * Receives latitude, longitude, speed and bearing, in that order.
         */
        var locationDriverInService: ((Double?,Double?,Double?,Double?) -> Unit)? = null
    }
}
