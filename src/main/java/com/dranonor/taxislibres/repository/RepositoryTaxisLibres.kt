/*
 * Wraps the app's remote HTTP endpoints in suspend functions. Each function builds a Retrofit
 * service from a fresh ApiClientk using one of its named clients, awaits the Deferred that Apik
 * returns and unwraps the body. Most methods return the parsed body on a 2xx status, and null on
 * any other status or on an exception caught while awaiting. The client lookup and create() run
 * before each try block, so a null client is thrown to the caller instead of giving null. The
 * class keeps no state between calls, so its methods can be called in any order.
 */
package com.dranonor.taxislibres.repository

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.managerservice.kt.Apik
import com.dranonor.taxislibres.model.Calificacion
import com.dranonor.taxislibres.model.DriverServiceResponse
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.bond.RequestUpdateBondState
import com.dranonor.taxislibres.model.bond.RequestValidateBond
import com.dranonor.taxislibres.model.bond.ResponseUpdateBondState
import com.dranonor.taxislibres.model.bond.ResponseValidateBond
import com.dranonor.taxislibres.model.bond.addbond.CodigoPromoAsignado
import com.dranonor.taxislibres.model.bond.addbond.RequestAddBond
import com.dranonor.taxislibres.model.bond.addbond.ResponseAddBond
import com.dranonor.taxislibres.model.bond.listbonds.RequestBondList
import com.dranonor.taxislibres.model.currentservice.ResponseCurrentService
import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.modelkt.RequestCost
import com.dranonor.taxislibres.model.modelkt.RequestLocationDriver
import com.dranonor.taxislibres.model.modelkt.RequestNearbyDrivers
import com.dranonor.taxislibres.model.modelkt.RequestRegisterCard
import com.dranonor.taxislibres.model.modelkt.RespLocationDriver
import com.dranonor.taxislibres.model.modelkt.ResponseDeleteCreditCard
import com.dranonor.taxislibres.model.modelkt.ResponseEnableCard
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost
import com.dranonor.taxislibres.model.modelkt.ResponseListCreditCard
import com.dranonor.taxislibres.model.modelkt.ResponseNearbyDrivers
import com.dranonor.taxislibres.model.modelkt.ResponseRegisterCard
import com.dranonor.taxislibres.model.reservation.RequestCancelReservation
import com.dranonor.taxislibres.model.reservation.RequestGetListReservation
import com.dranonor.taxislibres.model.reservation.ResponseCancelReservation
import com.dranonor.taxislibres.model.reservation.ResponseCreateReservation
import com.dranonor.taxislibres.model.reservation.ResponseListReservation
import com.dranonor.taxislibres.model.reshistoryservice.ResponseServiceHistory
import com.dranonor.taxislibres.model.route.Destination
import com.dranonor.taxislibres.model.route.Origin
import com.dranonor.taxislibres.model.route.RequestRoute
import com.dranonor.taxislibres.model.route.ResponseRoute
import com.dranonor.taxislibres.model.sendcodew.RequestSendCode
import com.dranonor.taxislibres.model.sendcodew.ResponseSendCode
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.model.ticket.ResponseListTickets
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.model.userlegado.RequestUserLegado
import com.dranonor.taxislibres.model.validateuser.RequestValidateUser
import com.dranonor.taxislibres.model.validateuser.ResponseValidateUser
import com.dranonor.taxislibres.model.voucher.voucherlist.RequestVoucherList
import com.dranonor.taxislibres.model.voucher.voucherlist.ResponseVoucherList
import com.dranonor.taxislibres.model.voucher.vouchervalidate.RequestValidateVoucher
import com.dranonor.taxislibres.model.voucher.vouchervalidate.ResponseValidateVoucher
import com.dranonor.taxislibres.psqtracking.createpqs.model.IncidencesList
import com.dranonor.taxislibres.psqtracking.createpqs.model.RequestCreateTicket
import com.dranonor.taxislibres.psqtracking.createpqs.model.ResponseCreateTicket
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.gson.Gson
import retrofit2.Response

private const val STARTING_PAGE_INDEX = 0

class RepositoryTaxisLibres {
    /**
     * Log tag shared by every method; it resolves to "RepositoryTaxisLibres".
     */
    private val TAG: String = RepositoryTaxisLibres::class.java.simpleName

    /**
     * RequestCost takes latitudes before longitudes (latOri, latDes, lonOri, lonDes), not this
     * method's order. So getCost(4.6, -74.1, 4.7, -74.0, ...) builds the request with 4.6, 4.7,
     * -74.1, -74.0. A fixed "APP_ANDROID" tag and an empty string are placed before the arrival
     * city code.
     */
    suspend fun getCost(latOri: Double, lonOri: Double, latDes: Double, lonDes: Double,codeCity: String, codeArrivalCity: String): ResponseEstimateCost? {
        var cost: ResponseEstimateCost? = null
        val requestCost = RequestCost(codeCity, latOri, latDes, lonOri, lonDes, "APP_ANDROID", "", codeArrivalCity)
        val apiService = ApiClientk().clientMsCostService!!.create(Apik::class.java)
        try {
            val response=apiService.getCost(requestCost).await()
            if(response.isSuccessful){
                // On a 2xx response with no body, the !! throws NullPointerException, which the
                // catch below absorbs, so the method still returns null.
                cost=response.body()!!
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception: ${ex.printStackTrace()}")
        }
        return cost
    }

    /**
     * Unlike most methods here, this returns the whole Retrofit Response, so callers can read the
     * status code and headers as well as the body. It is null on a non-2xx status or when the call
     * throws. The request is logged as JSON before sending.
     */
    suspend fun createService(request: Servicio): Response<Servicio>? {
        var serviceResp: Response<Servicio>? = null
        LogTaxisLibres.i(TAG, "Request crear servicio: ${Gson().toJson(request)}")
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        try {
            val req = apiService.createService(request).await()
            // The status code is logged before the success check, so failed attempts also leave
            // their code in the log.
            LogTaxisLibres.i(TAG, "Response crear servicio code${req.code()}")
            if (req.isSuccessful) {
                LogTaxisLibres.i(TAG, "Response crear servicio ${Gson().toJson(req.body())}")
                serviceResp = req
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception: ${ex.printStackTrace()}")
        }
        return serviceResp
    }

    /**
     * The local ServiceBd row is sent as the request body. A 2xx response with no body makes the
     * !! throw, and the catch turns that into a null return.
     */
    suspend fun driverService(request: ServiceBd): DriverServiceResponse? {
        var response: DriverServiceResponse? = null
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        try {
            val req = apiService.getDriverService(request).await()
            if (req.isSuccessful) response = req.body()!!
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception: ${ex.printStackTrace()}")
        }
        return response
    }

    /**
     * Same flow as driverService on the same client and endpoint family. The body is !!-asserted,
     * so an empty successful reply also yields null.
     */
    suspend fun statusService(request: ServiceBd): Servicio? {
        var response: Servicio? = null
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        try {
            val req = apiService.getStatusService(request).await()
            if (req.isSuccessful) response = req.body()!!
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception: ${ex.printStackTrace()}")
        }
        return response
    }

    /**
     * Uses the voucher client. A 2xx reply with no body simply leaves result null, because there
     * is no !! here.
     */
    suspend fun getVoucherList(request: RequestVoucherList): ResponseVoucherList?{
        var result: ResponseVoucherList? = null
        val apiService = ApiClientk().clientVoucher!!.create(Apik::class.java)

        try {
            val req = apiService.getVoucherListAsync(request).await()
            if (req.isSuccessful) {
                result = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception: ${ex.printStackTrace()}")
        }
        return result
    }

    /**
     * Only the exception message is logged, not the stack trace. A null return covers a transport
     * failure, a non-2xx status and a 2xx reply with no body alike.
     */
    suspend fun validateVoucher(request: RequestValidateVoucher): ResponseValidateVoucher? {
        val apiService = ApiClientk().clientVoucher!!.create(Apik::class.java)
        var result: ResponseValidateVoucher? = null
        try {
            val req = apiService.validateVoucherAsync(request).await()
            if(req.isSuccessful){
                result = req.body()
            }

        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception: ${ex.message}")
        }
        return result
    }

    /**
     * Sends the stored ServiceBd row to the cancel endpoint. Without !!, an empty successful body
     * returns null instead of throwing.
     */
    suspend fun cancelService(request: ServiceBd): Servicio? {
        var response: Servicio? = null
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        try {
            val req = apiService.cancelService(request).await()
            if (req.isSuccessful) response = req.body()
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exc: $ex")

        }
        return response
    }

    /**
     * Posts the rating object and returns the server's echoed Calificacion, or null on any
     * failure.
     */
    suspend fun calificarService(request: Calificacion): Calificacion? {
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        var calificacion: Calificacion? = null
        try {
            val req = apiService.calificarService(request).await()
            if (req.isSuccessful) {
                calificacion = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exc: $ex")
        }
        return calificacion
    }

    /**
     * Credit-card operations all use clientMsCreditCard. This one posts the card data and returns
     * the registration result.
     */
    suspend fun registerCard(request: RequestRegisterCard): ResponseRegisterCard? {
        val apiService = ApiClientk().clientMsCreditCard!!.create(Apik::class.java)
        var result: ResponseRegisterCard? = null
        try {
            val req = apiService.cardRegister(request).await()
            if (req.isSuccessful) {
                result = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exc: $ex")
        }
        return result
    }

    /**
     * Lists cards for one user id. Null means the request failed; an empty list comes only from
     * the server's own response.
     */
    suspend fun listCreditCard(idUsuario: String):ResponseListCreditCard?{
        val apiService = ApiClientk().clientMsCreditCard!!.create(Apik::class.java)
        var result: ResponseListCreditCard? = null
        try {
            val req = apiService.listCreditCard(idUsuario).await()
            if (req.isSuccessful) {
                result = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exc: $ex")
        }
        return result
    }

    /**
     * The card is identified by the user id plus lastNumber, so the value passed must match what
     * the server stored for that card.
     */
    suspend fun deleteCreditCard(idUsuario: String, lastNumber: String): ResponseDeleteCreditCard?{
        val apiService = ApiClientk().clientMsCreditCard!!.create(Apik::class.java)
        var result: ResponseDeleteCreditCard? = null
        try {
            val req = apiService.deleteCreditCard(idUsuario, lastNumber).await()
            if (req.isSuccessful) {
                result = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exc: $ex")
        }
        return result
    }

    /**
     * Same card key as deleteCreditCard; value is passed through as a string for the server to
     * interpret.
     */
    suspend fun enableCreditCard(idUsuario: String, lastNumber: String, value: String):ResponseEnableCard?{
        val apiService = ApiClientk().clientMsCreditCard!!.create(Apik::class.java)
        var result: ResponseEnableCard? = null
        try {
            val req = apiService.enableCreditCard(idUsuario, lastNumber, value).await()
            if (req.isSuccessful) {
                result = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exc: $ex")
        }
        return result
    }

    /**
     * Wraps the driver id in RequestLocationDriver and queries the driver-location client. The
     * caller gets null when no position could be fetched.
     */
    suspend fun getLocationDriver(idDriver: String): RespLocationDriver?{
        val apiService = ApiClientk().clientMsLocationDriver!!.create(Apik::class.java)
        var locDriver: RespLocationDriver? = null
        val request = RequestLocationDriver(idDriver)
        try {
            val req = apiService.getLocationDriver(request).await()
            if(req.isSuccessful){
                locDriver = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response getLocationDriver Exception: ${ex.message}")
        }
        return locDriver
    }

    /**
     * The fixed values 12 and 60 are sent with the coordinates on every call. The result is a
     * mutable ArrayList. A null result means failure, and an empty list means the server found no
     * drivers.
     */
    suspend fun getNearbyDrivers(latitude:Double,longitud:Double):ArrayList<ResponseNearbyDrivers>?{
        val apiService = ApiClientk().clientMsLocationDriver!!.create(Apik::class.java)
        val request = RequestNearbyDrivers(latitude,longitud,12,60)
        var listNearbyDrivers: ArrayList<ResponseNearbyDrivers>?=null
        try {
            val req = apiService.getNearDriver(request).await()
            if(req.isSuccessful){
                listNearbyDrivers = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception: ${ex.message}")
        }
        return listNearbyDrivers
    }

    /**
     * Posts a chat message on the main client and returns the server's copy of it.
     */
    suspend fun sendMessage(message: Mensaje): Mensaje?{
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        var msg: Mensaje? = null
        try {
            val req = apiService.sendMessage(message).await()
            if(req.isSuccessful){
                msg = req.body()
            }

        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception sendMessage: ${ex.message}")
        }
        return msg
    }

    /**
     * Re-sends login credentials on the user client to obtain a fresh ResponseLogin.
     */
    suspend fun refreshSession(requestLogin: RequestLogin): ResponseLogin? {
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        var response: ResponseLogin? = null
        try {
            val req = apiService.refreshSession(requestLogin).await()
            if (req.isSuccessful) response = req.body()
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception refreshSession: ${ex.message}")
        }
        return response
    }

    /**
     * Posts updated profile data on the user client. Only the exception message is logged on
     * failure.
     */
    suspend fun updateUser(requestUpdateUser: RequestUpdateUser): ResponseUpdateUser? {
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        var response: ResponseUpdateUser? = null
        try {
            val req = apiService.updateUser(requestUpdateUser).await()
            if (req.isSuccessful) response = req.body()
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception sendMessage: ${ex.message}")
        }
        return response
    }

    /**
     * Posts the validation request on the user client and returns its result, or null.
     */
    suspend fun validateUser(requestValidateUser: RequestValidateUser): ResponseValidateUser? {
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        var response: ResponseValidateUser? = null
        try {
            val req = apiService.validateUser(requestValidateUser).await()
            if (req.isSuccessful) response = req.body()
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception validateUser: ${ex.message}")
        }
        return response
    }

    /**
     * Returns a ResponseLogin rather than an update-specific type, so callers can treat a
     * successful result as a new session.
     */
    suspend fun updateUserLegado(requestUserMigrate: RequestUserLegado): ResponseLogin? {
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        var response: ResponseLogin? = null
        try {
            val req = apiService.updateUserLegado(requestUserMigrate).await()
            if (req.isSuccessful) response = req.body()
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception updateUserLegado: ${ex.message}")
        }
        return response
    }

    /**
     * The phone number is sent as a Long with the channel fixed to "Whatsapp". Leading zeros or a
     * plus sign cannot be carried in that type.
     */
    suspend fun sendCodeByWhatsapp(phoneNumber: Long): ResponseSendCode? {
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        var response: ResponseSendCode? = null
        val request = RequestSendCode(phoneNumber,"Whatsapp")
        try {
            val req = apiService.sendCodeByWhatsapp(request).await()
            if (req.isSuccessful) response = req.body()
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception sendCodeByWhatsapp: ${ex.message}")
        }
        return response
    }

    /**
     * Builds the same RequestCost as getCost, with latitudes before longitudes. It sends it
     * through the authenticated user client and the getCostKub endpoint instead of the cost
     * service.
     */
    suspend fun getCostKub(latOri: Double, lonOri: Double, latDes: Double, lonDes: Double,codeCity: String, codeArrivalCity: String): ResponseEstimateCost? {
        var cost: ResponseEstimateCost? = null
        val requestCost = RequestCost(codeCity, latOri, latDes, lonOri, lonDes, "APP_ANDROID", "", codeArrivalCity)
        val apiService = ApiClientk().clientUserAppAuth!!.create(Apik::class.java)
        try {
            val response=apiService.getCostKub(requestCost).await()
            if(response.isSuccessful){
                cost=response.body()!!
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "getCostKub Exception: ${ex.printStackTrace()}")
        }
        return cost
    }

    /**
     * This method has no try/catch, so a network or parsing exception from await reaches the
     * caller. A non-2xx status still returns null, because body() is null for error responses.
     */
    suspend fun getServiceHistory(idUser: String, lastRequestedPage: Int):ResponseServiceHistory?{
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        val call = apiService.getServicesHistorial(idUser, lastRequestedPage)
        // lastRequestedPage is forwarded unchanged as the page number; any paging arithmetic
        // happens in the caller.
        return call.await().body()
    }

    /**
     * The status code is always logged. The body is logged and returned only on 2xx, and a 404 is
     * logged at warning level. Every non-2xx status, 404 included, returns null.
     */
    suspend fun getServiceDetails(idService: String):ResponseServiceDetails?{
        val apiService = ApiClientk().clientUserApp!!.create(Apik::class.java)
        var response: ResponseServiceDetails? = null
        try {
            val req = apiService.getServicesDetails(idService).await()
            LogTaxisLibres.i(TAG, "getServiceDeatils Response code: ${req.code()}")
            if (req.isSuccessful) {
                LogTaxisLibres.i(TAG, "Response getServiceDeatils: ${Gson().toJson(req.body())}")
                response = req.body()

            }else if(req.code()==404){
                LogTaxisLibres.w(TAG, "Response code 404: ${Gson().toJson(req.body())}")
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception getServiceDeatils: ${ex.message}")
        }
        return response
    }

    /**
     * Both string arguments are fixed, so every call fetches the same incidence list from the PQS
     * client.
     */
    suspend fun getIncidence(): IncidencesList? {
        val apiService = ApiClientk().clientPQS!!.create(Apik::class.java)
        var listIncidences: IncidencesList? = null
        try {
            val req = apiService.listarSubtipos("listarSubtipos", "viajero").await()
            if(req.isSuccessful){
                listIncidences = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception: ${ex.message}")
        }
        return listIncidences
    }

    /**
     * Each nullable field of the request is replaced with "" before the call, so all 26 arguments
     * reach Apik as non-null strings. They are positional, so their order must match the
     * createTicket declaration in Apik exactly.
     */
    suspend fun createTicket(requestCreateTicket: RequestCreateTicket): ResponseCreateTicket? {
        val apiService = ApiClientk().clientPQS!!.create(Apik::class.java)
        var response: ResponseCreateTicket? = null
        try {
            val req = apiService.createTicket(
                requestCreateTicket.mode ?: "",
                requestCreateTicket.archivo ?: "",
                requestCreateTicket.description ?: "",
                requestCreateTicket.nombre ?: "",
                requestCreateTicket.apellidos ?: "",
                requestCreateTicket.email ?: "",
                requestCreateTicket.direccion ?: "",
                requestCreateTicket.celular ?: "",
                requestCreateTicket.tipo_solicitante ?: "",
                requestCreateTicket.id_tipo ?: "",
                requestCreateTicket.placa ?: "",
                requestCreateTicket.lugar ?: "",
                requestCreateTicket.fecha ?: "",
                requestCreateTicket.hora ?: "",
                requestCreateTicket.id_origen ?: "",
                requestCreateTicket.id_origen_taxi ?: "",
                requestCreateTicket.id_medio ?: "",
                requestCreateTicket.lugar_inicial ?: "",
                requestCreateTicket.lugar_final ?: "",
                requestCreateTicket.conductor ?: "",
                requestCreateTicket.id_aplicacion ?: "",

                requestCreateTicket.tercero_nombre ?: "",
                requestCreateTicket.tercero_documento ?: "",
                requestCreateTicket.idServicio ?: "",
                requestCreateTicket.coordes_origen ?: "",
                requestCreateTicket.coordes_destino ?: ""
            ).await()
            if(req.isSuccessful){
                response = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Response Exception: ${ex.message}")
        }
        return response
    }

    /**
     * Passes the fixed operation name "listarTickets" with the phone number to list that user's
     * tickets.
     */
    suspend fun getTicketsPqs(phoneNumber: String): ResponseListTickets?{
        val apiService = ApiClientk().clientPQS!!.create(Apik::class.java)
        var response: ResponseListTickets? = null
        try {
            val req = apiService.getTickets("listarTickets",phoneNumber).await()
            if(req.isSuccessful){
                response = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception getTicketsPqs: ${ex.message}")
        }
        return response
    }

    /**
     * Passes "listarTicket" (singular) with one ticket number. It returns the same
     * ResponseListTickets type as getTicketsPqs, so callers read it the same way.
     */
    suspend fun getTrackingTicket(ticketNumber: String): ResponseListTickets?{
        val apiService = ApiClientk().clientPQS!!.create(Apik::class.java)
        var response: ResponseListTickets? = null
        try {
            val req = apiService.getTrackingTicket("listarTicket",ticketNumber).await()
            if(req.isSuccessful){
                response = req.body()
            }
        } catch (ex: Exception) {
            LogTaxisLibres.i(TAG, "Exception getTicketsPqs: ${ex.message}")
        }
        return response
    }

    /**
     * Packs the code, phone, manufacturer and OS into RequestAddBond. deviceManufacturer may be
     * null and is passed along unchanged.
     */
    suspend fun requestAddBond(bond: String, phoneNumber: String,deviceManufacturer: String?,os: String): ResponseAddBond? {
        val apiService = ApiClientk().clientUserAppAuth!!.create(Apik::class.java)
        var response: ResponseAddBond? = null

        val request = RequestAddBond(
                bond,
                phoneNumber,
                deviceManufacturer,
                os
        )

        try {
            val req = apiService.addBond(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Bond operations use clientUserAppAuth. This one posts the caller-built validation request as
     * is.
     */
    suspend fun requestValidateBond(request: RequestValidateBond): ResponseValidateBond? {
        val apiService = ApiClientk().clientUserAppAuth!!.create(Apik::class.java)
        var response: ResponseValidateBond? = null

        try {
            val req = apiService.validateBond(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Posts the state change and returns the server's acknowledgement, or null.
     */
    suspend fun updateStateBond(request: RequestUpdateBondState): ResponseUpdateBondState? {
        val apiService = ApiClientk().clientUserAppAuth!!.create(Apik::class.java)
        var response: ResponseUpdateBondState? = null

        try {
            val req = apiService.updateBondState(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Wraps the phone number in RequestBondList. A null return means failure, while an empty list
     * means the server assigned no codes.
     */
    suspend fun requestGetBondList(phoneNumber: String): List<CodigoPromoAsignado>? {
        val apiService = ApiClientk().clientUserAppAuth!!.create(Apik::class.java)
        var response: List<CodigoPromoAsignado>? = null

        val request = RequestBondList(
                phoneNumber
        )

        try {
            val req = apiService.getBondList(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Origin and Destination each take latitude then longitude. A fixed key string goes in as
     * getRouteAsync's first argument, ahead of the request body.
     */
    suspend fun getRoute(latOri: Double, lonOri: Double, latDes: Double, lonDes: Double): ResponseRoute? {
        val apiService = ApiClientk().clientRoute!!.create(Apik::class.java)
        var response: ResponseRoute? = null

        val request = RequestRoute(
                Origin(latOri, lonOri),
                Destination(latDes, lonDes)
        )

        try {
            val req = apiService.getRouteAsync("YOUR_ROUTE_API_KEY",request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * A reservation is created from the same Servicio model used for immediate services, sent to
     * clientReservation.
     */
    suspend fun createReservation(requestCreateReservation: Servicio): ResponseCreateReservation? {
        val apiService = ApiClientk().clientReservation!!.create(Apik::class.java)
        var response: ResponseCreateReservation? = null

        try {
            val req = apiService.createReservationAsync(requestCreateReservation).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Posts the caller-built list request and returns the parsed list response, or null.
     */
    suspend fun getListReservation(request: RequestGetListReservation): ResponseListReservation? {
        val apiService = ApiClientk().clientReservation!!.create(Apik::class.java)
        var response: ResponseListReservation? = null

        try {
            val req = apiService.getListReservationAsync(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Posts the cancel request; the reply's content decides whether the reservation is cancelled,
     * and null means no usable reply.
     */
    suspend fun cancelReservation(request: RequestCancelReservation): ResponseCancelReservation? {
        val apiService = ApiClientk().clientReservation!!.create(Apik::class.java)
        var response: ResponseCancelReservation? = null

        try {
            val req = apiService.cancelReservationAsync(request).await()
            if(req.isSuccessful){
               response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Sends a full Servicio, as createReservation does, and returns the same response type.
     * Callers can handle create and edit results with one code path.
     */
    suspend fun editReservation(request: Servicio): ResponseCreateReservation? {
        val apiService = ApiClientk().clientReservation!!.create(Apik::class.java)
        var response: ResponseCreateReservation? = null

        try {
            val req = apiService.editReservationAsync(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * The id is wrapped in RequestCancelReservation, so the lookup sends the same body shape as a
     * cancellation but goes to a different endpoint.
     */
    suspend fun getReservationById(idReservation: String): ResponseCreateReservation? {
        val apiService = ApiClientk().clientReservation!!.create(Apik::class.java)
        var response: ResponseCreateReservation? = null

        val request = RequestCancelReservation(idReservation)

        try {
            val req = apiService.getReservationByIdAsync(request).await()
            if(req.isSuccessful){
                response = req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response
    }

    /**
     * Queries the main client by phone number, sent as a Long, for the user's ongoing service. It
     * returns null when the call fails or the reply is non-2xx.
     */
    suspend fun getCurrentService(phoneNumber: Long): ResponseCurrentService? {
        val apiService = ApiClientk().clientTaxisLibres!!.create(Apik::class.java)
        var response: ResponseCurrentService? = null

        try {
            val req = apiService.getCurrentServiceAsync(phoneNumber).await()
            if(req.isSuccessful){
                response= req.body()
            }
        }catch (ex: Exception){
            LogTaxisLibres.i(TAG, "Exception requestAddBond: ${ex.message}")
        }
        return response

    }
}
