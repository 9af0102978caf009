/*
 * Shows one service's details by binding a screen-level LiveData to the Room row for the requested
 * id and refreshing that row from the network in the background. getServiceById drives both paths:
 * the network result is written to Room, Room's LiveData emits it, and the forever-observer copies
 * it into serviceDetails, which the screen reads through serviceDetails(). The source pair is the
 * state that getServiceById and onCleared share to detach the current observer.
 */
package com.dranonor.taxislibres.historyservicedetails

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.dranonor.taxislibres.historyservicedetails.dbservicedetails.ServiceDetailsRoomDataBase
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.tools.LogTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceDetailsViewModel(application: Application) : AndroidViewModel(application) {
  private val TAG = ServiceDetailsViewModel::class.java.simpleName

  private val repositoryTaxisLibres = RepositoryTaxisLibres()
  private val serviceDetailsDao = ServiceDetailsRoomDataBase.getDatabase(application).serviceDetailsDao()
  var serviceDetails: MutableLiveData<ResponseServiceDetails>? = MutableLiveData()
  // The Room source of the id last asked for, with its observer, so it can be let go.
  private var source: Pair<LiveData<ResponseServiceDetails>, Observer<ResponseServiceDetails?>>? = null
  private var idService: String? = null

  /**
   * Must run on the main thread, because observeForever requires it. Calling it again with another
   * id detaches the earlier observer first.
   */
  fun getServiceById(idService: String) {
    this.idService = idService
    // The previous id's row no longer reaches serviceDetails.
    source?.let { (old, observer) -> old.removeObserver(observer) }
    val serviceDetails = serviceDetailsDao.getServiceDetails(idService)
    // Null emissions are skipped, so the last shown details stay until a stored row appears.
    serviceDetails?.observeForever(object : Observer<ResponseServiceDetails?> {
      override fun onChanged(t: ResponseServiceDetails?) {
        t?.let {
          this@ServiceDetailsViewModel.serviceDetails!!.value = it
        }
      }
    }.also { source = serviceDetails to it })
    // The fetch runs off the main thread, and its result reaches the screen only through the Room
    // insert, not directly.
    CoroutineScope(Dispatchers.Default).launch {
      val responseServiceDetails = repositoryTaxisLibres.getServiceDetails(idService)
      responseServiceDetails?.let {
        // Only complete responses are cached
        if(responseServiceDetails.id==null || responseServiceDetails.costo==null ||
                responseServiceDetails.direccionPrincipal==null || responseServiceDetails.estado==null ||
                responseServiceDetails.fecha==null || responseServiceDetails.fechaLegible==null ||
                responseServiceDetails.medioPago==null || responseServiceDetails.nombreConductorAsignado==null ||
                responseServiceDetails.placaAutomovilAsignado==null
        ) {
            // A response with any of these nine fields null is dropped, as is a null response, so
            // the screen keeps showing the cached row, if any.
            return@launch;
        }
        LogTaxisLibres.i(TAG, "ServiceDetailsViewModel response " + it)
        serviceDetailsDao.insertDetails(it)
      }
    }
  }

  suspend fun getService(): LiveData<ResponseServiceDetails>? {
    return idService?.let { serviceDetailsDao.getServiceDetails(it) }
  }

  /**
   * Removes the forever observer so the Room LiveData stops holding this ViewModel after it is
   * cleared.
   */
  override fun onCleared() {
    source?.let { (old, observer) -> old.removeObserver(observer) }
  }

  /**
   * Recreates the holder if it was set to null, so callers always get a non-null LiveData.
   */
  fun serviceDetails(): LiveData<ResponseServiceDetails> {
    if (serviceDetails == null) {
      serviceDetails = MutableLiveData<ResponseServiceDetails>()
    }
    return serviceDetails!!
  }
}
