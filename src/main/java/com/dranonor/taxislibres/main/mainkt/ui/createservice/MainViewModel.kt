/*
 * Connects the screens that create and track taxi services to three repositories: address lookup,
 * the remote API in RepositoryTaxisLibres, and a local Room store of ServiceBd rows. Results reach
 * the UI through MutableLiveData fields that start as null and are created by their getter
 * methods, such as newUser(), userUpdated(), errorCreatingService(), bondValidated(), route() and
 * reservationCreated(). The matching request method writes into that field, so the getter must be
 * called first. Requests force the field with !! or skip the write when it is null. Some work runs
 * in viewModelScope, which is cancelled when the ViewModel is cleared, and some runs in standalone
 * CoroutineScope instances that are not tied to its lifecycle.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.app.Application
import android.location.Address

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Calificacion
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.bond.RequestUpdateBondState
import com.dranonor.taxislibres.model.bond.RequestValidateBond
import com.dranonor.taxislibres.model.bond.ResponseValidateBond
import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost
import com.dranonor.taxislibres.model.reservation.ResponseCreateReservation
import com.dranonor.taxislibres.model.route.ResponseRoute
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.model.userlegado.RequestUserLegado
import com.dranonor.taxislibres.repository.RepositoryGetAddress
import com.dranonor.taxislibres.repository.RepositoryServiceDataBase
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.tools.LogTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * The class extends AndroidViewModel so each repository can be built with the Application rather
 * than a shorter-lived context.
 */
class MainViewModel(application: Application): AndroidViewModel(application) {

    /**
     * This is the log tag for the warnings that createService writes.
     */
    val TAG: String = MainViewModel::class.java.simpleName

    /**
     * This field is filled once by city() from repository.cityFromRepo(), then reused.
     */
    private var city: MutableLiveData<Address>? = null
    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null

    private var responseCreateService: MutableLiveData<Servicio>? = null

    private var responseLogin: MutableLiveData<ResponseLogin>? = null

    /**
     * This repository supplies the address LiveData in init, the city lookup and the lookup by
     * coordinates.
     */
    var repository: RepositoryGetAddress = RepositoryGetAddress(application)
    var repositoryTl: RepositoryTaxisLibres = RepositoryTaxisLibres()

    var repoDatabaseService: RepositoryServiceDataBase = RepositoryServiceDataBase(application)
    /**
     * This field is assigned in init from repository.address, so it exposes the repository's own
     * LiveData instead of a copy held here.
     */
    var address: LiveData<Address>? = null
    /**
     * This field holds the Room-backed LiveData of ServiceBd taken from repoDatabaseService in
     * init.
     */
    var serviceBd: LiveData<ServiceBd>? = null

    private var responseValidateBond: MutableLiveData<ResponseValidateBond>? = null
    private var responseRoute: MutableLiveData<ResponseRoute>? = null
    private var responseCreateReservation: MutableLiveData<ResponseCreateReservation>? = null

    /**
     * Only the first call queries the repository. Later calls return the same cached LiveData, so
     * every observer shares one source.
     */
    fun city(): LiveData<Address> {
        if (city == null) {
            city = repository.cityFromRepo()
        }
        return this.city!!
    }

    /**
     * Both getCostService and getCostServiceKub write here, so when both are in flight the one
     * that finishes last decides the value.
     */
    var cost: MutableLiveData<ResponseEstimateCost> = MutableLiveData()

    /**
     * Property initializers run in declaration order before this block, so repository and
     * repoDatabaseService are already built here.
     */
    init {
        if (address == null) {
            address = repository.address
        }
        this.serviceBd = repoDatabaseService.serviceBd
    }

    /**
     * This runs on Dispatchers.IO in a new scope, so the delete is not cancelled when the
     * ViewModel is cleared.
     */
    fun deleteService(service: ServiceBd) {
        CoroutineScope(Dispatchers.IO).launch {
            repoDatabaseService.deleteAll(service)
        }
    }

    /**
     * The state string is passed unchanged to the repository, which decides which rows count as
     * accomplished.
     */
    fun deleteAllServiceAccomplished (state: String) {
        CoroutineScope(Dispatchers.IO).launch {
            repoDatabaseService.deleteAllServiceAccomplished(state)
        }
    }

    /**
     * Nothing is returned here. Any result comes through the repository's LiveData.
     */
    fun getAddressByLocation(latitud: Double, longitud: Double) {
        repository.getAddressByLocation(latitud, longitud)
    }

    /**
     * The coroutine runs on Dispatchers.Main because LiveData.value may only be assigned on the
     * main thread. A null estimate is published as null so observers can detect the failure.
     */
    fun getCostService (latOri: Double,lonOri: Double, latDes: Double,lonDes: Double, codeCity:String,codeArrivalCity:String) {
        CoroutineScope(Dispatchers.Main).launch {
            val myResponse: ResponseEstimateCost? = repositoryTl.getCost(latOri,lonOri,latDes,lonDes, codeCity,codeArrivalCity)
            if (myResponse != null) {
                cost.value = myResponse!!
            } else {
                cost.value = null
            }
        }
    }

    /**
     * This method differs from getCostService only in calling getCostKub, and it shares the same
     * cost LiveData.
     */
    fun getCostServiceKub (latOri: Double,lonOri: Double, latDes: Double,lonDes: Double, codeCity:String,codeArrivalCity:String) {
        CoroutineScope(Dispatchers.Main).launch {
            val myResponse: ResponseEstimateCost? = repositoryTl.getCostKub(latOri,lonOri,latDes,lonDes,codeCity,codeArrivalCity)
            if (myResponse != null) {
                cost.value = myResponse!!
            } else {
                cost.value = null
            }
        }
    }

    /**
     * A successful response with every required field is saved as a ServiceBd row and nothing is
     * emitted to responseCreateService. Any failure emits null there. Because the failure branches
     * use !!, errorCreatingService() must run before this is called.
     */
    fun createService (serviceToCreate: Servicio) {
        CoroutineScope(Dispatchers.Main).launch {
            val serviceResponse: Response<Servicio>? = repositoryTl.createService(serviceToCreate)
            if (serviceResponse != null && serviceResponse!!.isSuccessful() && serviceResponse!!.body() != null) {
                // The null check below covers every field forced with !! in the constructor call.
                // latitudDestino, longitudDestino, costo, propina, descPago,
                // direccionDestino and numeroVale may be null.
                val serviceData = serviceResponse!!.body()!!
                // Only store the service locally when every required attribute came back
                if (serviceData.id != null && serviceData.barrioOrigen != null
                    && serviceData.caducidadAsignacionServicio != null
                    && serviceData.direccionMostrar != null && serviceData.direccionPrincipal != null
                    && serviceData.estado != null && serviceData.fecha != null
                    && serviceData.idCiudad != null && serviceData.latitud != null
                    && serviceData.longitud != null && serviceData.medioPago != null
                    && serviceData.nombreUsuario != null && serviceData.origen != null
                    && serviceData.tamanoVehiculo != null && serviceData.telefonoOrigen != null
                    && serviceData.tipoAsignacion != null && serviceData.tipoServicio != null
                    && serviceData.usuario != null && serviceData.procesoJBPM != null) {
                    // The arguments are positional, so their order must match the ServiceBd
                    // constructor. Nine slots are left null, id and usuario are converted to Long,
                    // and procesoJBPM is converted to Int.
                    val serviceBD: ServiceBd = ServiceBd(
                        serviceData.id!!.toLong(),
                        serviceData.barrioOrigen!!,
                        serviceData.caducidadAsignacionServicio!!,
                        serviceData.direccionMostrar,
                        serviceData.direccionPrincipal,
                        serviceData.estado,
                        serviceData.fecha,
                        serviceData.idCiudad,
                        serviceData.latitud!!,
                        serviceData.longitud!!,
                        serviceData.latitudDestino,
                        serviceData.longitudDestino,
                        serviceData.medioPago,
                        serviceData.nombreUsuario,
                        serviceData.origen,
                        serviceData.tamanoVehiculo,
                        serviceData.telefonoOrigen,
                        serviceData.tipoAsignacion,
                        serviceData.tipoServicio,
                        serviceData.usuario!!.toLong(),
                        serviceData.costo,
                        serviceData.propina,
                        serviceData.descPago,
                        serviceData.direccionDestino,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        serviceData.procesoJBPM!!.toInt(),
                        null,
                        serviceData.numeroVale
                    )
                    // Only the local table is written here. Callers learn of success through what
                    // they observe from the database.
                    repoDatabaseService.insertService(serviceBD)
                } else {
                    // The whole response object is appended to the message so the missing
                    // attribute can be seen in the log.
                    LogTaxisLibres.w(TAG, "Falta un atributo en la respuesta del servicio crear servicio$serviceData")
                    responseCreateService!!.value = null
                }
            } else {
                LogTaxisLibres.w(TAG, "Error en la respuesta del servicio crear servicio")
                responseCreateService!!.value = null
            }
        }
    }

    /**
     * The returned Servicio is discarded, and the local ServiceBd row is left unchanged here.
     */
    fun cancelService(service: ServiceBd) {
        CoroutineScope(Dispatchers.Main).launch {
            val responseCode: Servicio? = repositoryTl.cancelService(service)
        }
    }

    /**
     * The local score update and the remote rating run as two independent IO coroutines. Neither
     * waits for the other, so the local score stays even if the remote call fails.
     */
    fun calicarServicio(request: Calificacion) {
        CoroutineScope(Dispatchers.IO).launch {
            repoDatabaseService.updateScoreService(request.calificacion, request.servicio.toLong())
        }
        CoroutineScope(Dispatchers.IO).launch {
            repositoryTl.calificarService(request)
        }
    }

    /**
     * Both updateUserLegado and requestRefreshSession write into this one LiveData, so an observer
     * cannot tell which call produced a value.
     */
    fun newUser(): LiveData<ResponseLogin> {
        if (responseLogin == null) {
            responseLogin = MutableLiveData<ResponseLogin>()
        }
        return responseLogin!!
    }


    /**
     * This needs newUser() to have created responseLogin, because the field is forced with !!.
     */
    fun updateUserLegado(requestUserLegado: RequestUserLegado) {
        viewModelScope.launch {
            responseLogin!!.value = repositoryTl.updateUserLegado(requestUserLegado)
        }
    }

    /**
     * This creates the LiveData that requestUpdateUser forces with !!, so it must be called first.
     */
    fun userUpdated(): LiveData<ResponseUpdateUser> {
        if (responseUpdateUser == null) {
            responseUpdateUser = MutableLiveData<ResponseUpdateUser>()
        }
        return responseUpdateUser!!
    }

    /**
     * This uses a standalone Main scope, so the write can still happen after the ViewModel is
     * cleared.
     */
    fun requestUpdateUser(requestUpdateUser: RequestUpdateUser) {
        CoroutineScope(Dispatchers.Main).launch {
            responseUpdateUser!!.value = repositoryTl.updateUser(requestUpdateUser)

        }
    }

    /**
     * This needs newUser() first and replaces whatever login response was last published.
     */
    fun requestRefreshSession(requestLogin: RequestLogin) {
        viewModelScope.launch {
            responseLogin!!.value = repositoryTl.refreshSession(requestLogin)
        }
    }

    /**
     * The LiveData returned here only ever receives null from createService, one for each failed
     * creation.
     */
    fun errorCreatingService(): LiveData<Servicio> {
        if (responseCreateService == null) {
            responseCreateService = MutableLiveData<Servicio>()
        }
        return responseCreateService!!
    }

    fun bondValidated(): LiveData<ResponseValidateBond> {
        if (responseValidateBond == null) {
            responseValidateBond = MutableLiveData<ResponseValidateBond>()
        }
        return responseValidateBond!!
    }

    /**
     * If bondValidated() was never called, the request still runs but its result is dropped
     * instead of stored.
     */
    fun requestValidateBond(request: RequestValidateBond) {
        viewModelScope.launch {
            if (responseValidateBond != null) {
                responseValidateBond!!.value = repositoryTl.requestValidateBond(request)
            }
        }
    }

    /**
     * This is fire-and-forget: the repository's result is not published anywhere.
     */
    fun requestUpdateBondState(request: RequestUpdateBondState) {
        viewModelScope.launch {
            repositoryTl!!.updateStateBond(request)
        }
    }

    fun route(): LiveData<ResponseRoute> {
        if (responseRoute == null) {
            responseRoute = MutableLiveData<ResponseRoute>()
        }
        return responseRoute!!
    }

    /**
     * The route is requested only when route() has created the LiveData. Otherwise the call does
     * nothing.
     */
    fun requestRoute(latOri: Double,lonOri: Double, latDes: Double,lonDes: Double) {
        viewModelScope.launch {
            if (responseRoute != null) {
                responseRoute!!.value = repositoryTl.getRoute(latOri,lonOri,latDes,lonDes)
            }
        }
    }

    fun reservationCreated(): LiveData<ResponseCreateReservation> {
        if (responseCreateReservation == null) {
            responseCreateReservation = MutableLiveData<ResponseCreateReservation>()
        }
        return responseCreateReservation!!
    }

    /**
     * Creation and editing share responseCreateReservation, so an observer receives both kinds of
     * result through the same LiveData.
     */
    fun requestCreateReservation(requestCreateReservation: Servicio) {
        viewModelScope.launch {
            if (responseCreateReservation != null) {
                responseCreateReservation!!.value = repositoryTl.createReservation(requestCreateReservation)
            }
        }
    }

    /**
     * This follows the same rule as requestCreateReservation: reservationCreated() must run first,
     * or the edit is skipped.
     */
    fun requestEditReservation(request: Servicio) {
        viewModelScope.launch {
            if (responseCreateReservation != null) {
                responseCreateReservation!!.value = repositoryTl.editReservation(request)
            }
        }
    }

}
