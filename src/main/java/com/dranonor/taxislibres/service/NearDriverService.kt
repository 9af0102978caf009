/*
 * Polls a repository for nearby drivers while Aplicacion.getmFirsPlane() holds and publishes each
 * result through a shared LiveData. enqueueWork packs the coordinates into an Intent and returns
 * the companion carsNearMe. onHandleWork reads the coordinates back and starts a one-second Timer
 * whose task queries about every tenth tick. Once isEnable or getmFirsPlane() is false, the task
 * clears the flag and cancels the Timer.
 */
package com.dranonor.taxislibres.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.model.modelkt.ResponseNearbyDrivers
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.tools.LogTaxisLibres
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NearDriverService : JobIntentService() {

    private val TAG = NearDriverService::class.java.simpleName

    val GET_DRIVER_NEAR = 1001

    /**
     * Once mainTask cancels this Timer, further scheduling throws an IllegalStateException, which
     * the catch in startService logs.
     */
    var timer: Timer = Timer()

    /**
     * Tick counter for mainTask. It runs 0..51 and then wraps to 1, so queries fall on values 0,
     * 10, 20, 30, 40 and 50.
     */
    private var controlConsultar: Int = 0

    private var repositoryTaxisLibres: RepositoryTaxisLibres = RepositoryTaxisLibres()

    private var latitude: Double? = null
    private var longitude: Double? = null
    private var city: String? = null


    override fun onCreate() {
        super.onCreate()
        isEnable = true
    }

    companion object {
        var isEnable = false
        /**
         * Shared by every instance, so each returned LiveData is the same object that getListCar
         * updates.
         */
        var carsNearMe = MutableLiveData<ArrayList<ResponseNearbyDrivers>>()
    }

    fun enqueueWork(context: Context?, latitude: Double?, longitude: Double?): LiveData<ArrayList<ResponseNearbyDrivers>> {
        LogTaxisLibres.i(TAG, "enqueueWork")
        val intent = Intent(context, NearDriverService::class.java)
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longitude)
        enqueueWork(context!!, NearDriverService::class.java, GET_DRIVER_NEAR, intent)

        return getCarNearMy()

    }

    override fun onHandleWork(intent: Intent) {
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)

        // Missing extras come back as 0.0, so a zero in either coordinate skips polling entirely.
        if (latitude != 0.0 && longitude != 0.0) startService()
        else LogTaxisLibres.w(TAG, "lat and lon 0.0 0.0")

    }


    private fun startService() {
        try {
            timer.scheduleAtFixedRate(mainTask(), 0, 1000)
        } catch (e: RuntimeException) {
            LogTaxisLibres.e(TAG, "Exception " + e.message)
        }

    }

    private fun getCarNearMy(): LiveData<ArrayList<ResponseNearbyDrivers>> {
        return carsNearMe
    }


    private inner class mainTask : TimerTask() {
        override fun run() {

            if (isEnable && Aplicacion.getmFirsPlane()) {
                // Nearby drivers are queried every tenth tick
                if (controlConsultar % 10 == 0 && latitude != null && longitude != null) {
                    getListCar(latitude!!, longitude!!)
                }

                // At 51 the counter resets and is incremented to 1, so after the query at 50 the
                // next one comes at 10, eleven ticks later.
                if (controlConsultar == 51) controlConsultar = 0
                controlConsultar++

            } else {
                isEnable = false
                timer.cancel()
            }
        }
    }

    private fun getListCar(latitude: Double, longitude: Double) {
        // LiveData.value may only be set on the main thread, hence the Main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {

            carsNearMe.value = repositoryTaxisLibres.getNearbyDrivers(latitude, longitude)

        }
    }
}
