/*
 * Declares a Retrofit service interface in which each method describes one HTTP call the app
 * makes: support tickets and incidences, ride creation and status, address lookup and routing,
 * fare estimates, stored cards, user login and validation, bonds, vouchers and reservations.
 * Retrofit generates the implementation, and each call returns a Deferred that the caller awaits.
 * The awaited Response carries the HTTP status, so non-2xx replies arrive as Response objects
 * rather than as exceptions. Paths are relative and resolve against the base URL of whichever
 * Retrofit instance builds the proxy, so one interface can serve several hosts.
 */
package com.dranonor.taxislibres.managerservice.kt

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Calificacion
import com.dranonor.taxislibres.model.DriverServiceResponse
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.model.ResponseAutoCompleteLupap
import com.dranonor.taxislibres.model.ResponseGeoLupap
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
import com.dranonor.taxislibres.model.migrate.RequestUserMigrate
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
import com.dranonor.taxislibres.model.responseautocompletehere.ResponseAutocompleteHere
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
import com.dranonor.taxislibres.psqtracking.createpqs.model.ResponseCreateTicket

import java.util.ArrayList

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Callers should check isSuccessful on the awaited Response before reading body(), because body()
 * is null for error replies and the payload is then in errorBody().
 */
interface Apik {
    /**
     * Sends every field as a URL query parameter on a POST with no body. All 26 parameters are
     * non-null Strings, so each always appears in the URL, and an empty value is still sent as its
     * bare name followed by =.
     */
    @POST("ws")
    fun createTicket(
        @Query("mode") mode: String,
        @Query("archivo") archivo: String,
        @Query("descripcion") descripcion: String,
        @Query("nombre") nombre: String,
        @Query("apellidos") apellidos: String,
        @Query("email") email: String,
        @Query("direccion") direccion: String,
        @Query("celular") celular: String,
        @Query("tipo_solicitante") tipo_solicitante: String,
        @Query("id_tipo") id_tipo: String,
        @Query("placa") placa: String,
        @Query("lugar") lugar: String,
        @Query("fecha") fecha: String,
        @Query("hora") hora: String,
        @Query("id_origen") id_origen: String,
        @Query("id_origen_taxi") id_origen_taxi: String,
        @Query("id_medio") id_medio: String,
        @Query("lugar_inicial") lugar_inicial: String,
        @Query("lugar_final") lugar_final: String,
        @Query("conductor") conductor: String,
        @Query("id_aplicacion") id_aplicacion: String,
        @Query("tercero_nombre") tercero_nombre: String,
        @Query("tercero_documento") tercero_documento: String,
        @Query("id_servicio") id_servicio: String,
        @Query("coordenadas_origen") coordenadas_origen: String,
        @Query("coordenadas_destino") coordenadas_destino: String
    ): Deferred<Response<ResponseCreateTicket>>


    /**
     * Uses the same ws path as createTicket, getTickets and getTrackingTicket, so only the HTTP
     * method and the query values tell these requests apart.
     */
    @GET("ws")
    fun listarSubtipos(
        @Query("mode") mode: String,
        @Query("solicitante") solicitante: String
    ): Deferred<Response<IncidencesList>>


    /**
     * The Servicio body is serialized by the configured converter, and the reply is parsed back
     * into the same Servicio type.
     */
    @POST("crearServicioUsuario")
    fun createService(
        @Body service: Servicio
    ): Deferred<Response<Servicio>>

    /**
     * Takes the same ServiceBd body and returns the same Servicio type as getStatusService, so
     * only the path decides whether the ride is cancelled or merely queried.
     */
    @POST("cancelarServicioUsuario")
    fun cancelService(
        @Body service: ServiceBd
    ): Deferred<Response<Servicio>>

    @POST("consultarServicioXidServicioUsuario")
    fun getStatusService(
        @Body service: ServiceBd
    ): Deferred<Response<Servicio>>

    @POST("calificarServicioUsuario")
    fun calificarService(
        @Body calificacionRequest: Calificacion
    ): Deferred<Response<Calificacion>>

    /**
     * Takes the same ServiceBd body as cancelService, but the reply maps to DriverServiceResponse
     * instead of Servicio.
     */
    @POST("consultarServicioUsuarioUsuario")
    fun getDriverService(
        @Body solicitud: ServiceBd
    ): Deferred<Response<DriverServiceResponse>>

    /**
     * The Mensaje sent is also the type the reply is parsed into.
     */
    @POST("enviarMensajeUsuario")
    fun sendMessage(
        @Body request: Mensaje
    ): Deferred<Response<Mensaje>>

    /**
     * The parameter is called inVal because in is a Kotlin keyword, but it is still sent under the
     * query key in. The limit is passed as text, so a caller wanting five results passes "5",
     * giving limit=5.
     */
    @GET("autosuggest")
    fun autoCompleteHere(
        @Query("q") q: String,
        @Query("in") inVal: String,
        @Query("at") at: String,
        @Query("apiKey") apiKey: String,
        @Query("limit") limit: String
    ): Deferred<Response<ResponseAutocompleteHere>>

    /**
     * The reply must be a JSON array, which is mapped element by element into an ArrayList.
     */
    @GET("suggestions")
    fun autoCompleteLupap(
        @Query("q") q: String,
        @Query("searchType") searchType: String,
        @Query("city") city: String
    ): Deferred<Response<ArrayList<ResponseAutoCompleteLupap>>>

    /**
     * The path is fixed, so only the a query value varies between calls.
     */
    @GET("co/bogota")
    fun getPlaceByName(@Query("a") name: String): Deferred<Response<ResponseGeoLupap>>


    /**
     * The id is percent-encoded as a single path segment, so a slash inside it becomes %2F instead
     * of starting a new segment.
     */
    @GET("place/{id}")
    fun getPlaceById(@Path("id") id: String): Deferred<Response<ResponseGeoLupap>>

    /**
     * Combines a query-string apiKey with a JSON body describing the route.
     */
    @POST("driving")
    fun getRouteAsync(
        @Query("apiKey") apiKey: String,
        @Body routeRequest: RequestRoute
    ): Deferred<Response<ResponseRoute>>

    /**
     * Shares its request and response types with getCostKub, and the two differ only in path. The
     * same RequestCost can therefore be sent to either, depending on the base URL in use.
     */
    @POST("tarificador/tarifa")
    fun getCost(
        @Body requestCost: RequestCost
    ): Deferred<Response<ResponseEstimateCost>>

    @POST("tarifa")
    fun getCostKub(
        @Body requestCost: RequestCost
    ): Deferred<Response<ResponseEstimateCost>>

    /**
     * The reply is a JSON array of nearby drivers mapped into an ArrayList.
     */
    @POST("nearpoints")
    fun getNearDriver(
        @Body requestNearbyDrivers: RequestNearbyDrivers
    ): Deferred<Response<ArrayList<ResponseNearbyDrivers>>>


    @GET("historial/servicios/idservicio/{idService}")
    fun getServicesDetails(
        @Path("idService") idService: String
    ): Deferred<Response<ResponseServiceDetails>>


    /**
     * The page Int is written into the path as decimal text. For example, idUser "42" and page 3
     * request historial/servicios/idusuario/42/pagina/3.
     */
    @GET("historial/servicios/idusuario/{idUser}/pagina/{page}")
    fun getServicesHistorial(
        @Path("idUser") idUser: String,
        @Path("page") page: Int
    ): Deferred<Response<ResponseServiceHistory>>


    /**
     * Card data travels in the request body.
     */
    @POST("almacenamiento/almacenar")
    fun cardRegister(
        @Body requestCard: RequestRegisterCard
    ): Deferred<Response<ResponseRegisterCard>>

    @GET("almacenamiento/listar/{idUsuario}")
    fun listCreditCard(
        @Path("idUsuario") idUsuario: String
    ): Deferred<Response<ResponseListCreditCard>>


    /**
     * All three values go in the path of a GET. For example, ("7", "1234", "1000") requests
     * almacenamiento/validar/7/1234/1000.
     */
    @GET("almacenamiento/validar/{idUsuario}/{lastNumber}/{value}")
    fun enableCreditCard(
        @Path("idUsuario") idUsuario: String,
        @Path("lastNumber") lastNumber: String,
        @Path("value") value: String
    ): Deferred<Response<ResponseEnableCard>>


    /**
     * Uses a DELETE with no body, so the user id and the last card number in the path are all that
     * identify the card.
     */
    @DELETE("almacenamiento/eliminar/{idUsuario}/{lastNumber}")
    fun deleteCreditCard(
        @Path("idUsuario") idUsuario: String,
        @Path("lastNumber") lastNumber: String
    ): Deferred<Response<ResponseDeleteCreditCard>>


    /**
     * Returns the same ResponseListTickets type as getTrackingTicket, so one parser handles both
     * lookups by phone and by ticket number.
     */
    @GET("ws")
    fun getTickets(
        @Query("mode") mode: String,
        @Query("telefono") telefono: String
    ): Deferred<Response<ResponseListTickets>>

    @GET("ws")
    fun getTrackingTicket(
        @Query("mode") mode: String,
        @Query("ticket") ticket: String
    ): Deferred<Response<ResponseListTickets>>

    /**
     * Returns ResponseLogin, as updateUserLegado and refreshSession also do, so all three results
     * can be handled the same way.
     */
    @POST("usuario/ingresar")
    fun loginUser(
        @Body requestLogin: RequestLogin
    ): Deferred<Response<ResponseLogin>>


    /**
     * This is the only PUT call in the interface.
     */
    @PUT("usuario/actualizar")
    fun updateUser(
        @Body requestUpdateUser: RequestUpdateUser
    ): Deferred<Response<ResponseUpdateUser>>

    /**
     * Although this is an update, the reply has the login response shape, not ResponseUpdateUser.
     */
    @POST("usuario/actualizarlegado")
    fun updateUserLegado(
        @Body requestUserLegado: RequestUserLegado
    ): Deferred<Response<ResponseLogin>>

    /**
     * Pairs with sendCodeByWhatsapp, which posts a RequestSendCode to
     * usuario/enviocodigovalidacion.
     */
    @POST("usuario/validar")
    fun validateUser(
        @Body requestValidateUser: RequestValidateUser
    ): Deferred<Response<ResponseValidateUser>>

    @POST("usuario/enviocodigovalidacion")
    fun sendCodeByWhatsapp(
        @Body requestSendCode: RequestSendCode
    ): Deferred<Response<ResponseSendCode>>

    /**
     * Posts a RequestLocationDriver and reads the reply as RespLocationDriver.
     */
    @POST("findidcond")
    fun getLocationDriver(
        @Body requestLocationDriver: RequestLocationDriver
    ): Deferred<Response<RespLocationDriver>>


    //Consulta bonos
    @POST("bonos/listaCodigoPromo")
    fun getBondList(
        @Body requestBond: RequestBondList
    ): Deferred<Response<List<CodigoPromoAsignado>>>

    /**
     * Links a promo code to the user and returns ResponseAddBond.
     */
    @POST("bonos/asociarCodigo")
    fun addBond(
        @Body requestAddBond: RequestAddBond
    ): Deferred<Response<ResponseAddBond>>

    /**
     * Checks a promo code and returns ResponseValidateBond.
     */
    @POST("bonos/validarCodigo")
    fun validateBond(
        @Body requestValidateBond: RequestValidateBond
    ): Deferred<Response<ResponseValidateBond>>


    /**
     * Posts the requested state change and returns ResponseUpdateBondState.
     */
    @POST("bonos/actualizarCodigoPromo")
    fun updateBondState(
        @Body requestUpdateBondState: RequestUpdateBondState
    ): Deferred<Response<ResponseUpdateBondState>>


    /**
     * Posts a RequestVoucherList and returns a ResponseVoucherList.
     */
    @POST("consultaUsuario")
    fun getVoucherListAsync(
        @Body requestVoucherList: RequestVoucherList
    ): Deferred<Response<ResponseVoucherList>>


    /**
     * Posts a RequestValidateVoucher and returns a ResponseValidateVoucher.
     */
    @POST("validaVale")
    fun validateVoucherAsync(
        @Body requestValidateVoucher: RequestValidateVoucher
    ): Deferred<Response<ResponseValidateVoucher>>

    /**
     * Uses a POST with no body. The Long is written into the path as its decimal digits after the
     * literal segment 1, so 3001234567 requests usuarioendpoint/1/servicioActual/3001234567.
     */
    @POST("usuarioendpoint/1/servicioActual/{phoneNumber}")
    fun getCurrentServiceAsync(
        @Path("phoneNumber") phoneNumber: Long
    ): Deferred<Response<ResponseCurrentService>>


    /**
     * Reuses the Servicio ride model as the reservation body, and shares both request and response
     * types with editReservationAsync.
     */
    @POST("crearReserva")
    fun createReservationAsync(
        @Body createReservation: Servicio
    ): Deferred<Response<ResponseCreateReservation>>


    @POST("editarReserva")
    fun editReservationAsync(
        @Body editReservation: Servicio
    ): Deferred<Response<ResponseCreateReservation>>

    /**
     * Returns a list-shaped response, while lookup by id below returns the single-reservation
     * ResponseCreateReservation.
     */
    @POST("buscarReservaTelefono")
    fun getListReservationAsync(
        @Body requestListReservation: RequestGetListReservation
    ): Deferred<Response<ResponseListReservation>>

    /**
     * Its body type is RequestCancelReservation, the same as cancelReservationAsync, so one
     * request object built for a reservation can drive both the lookup and the cancellation.
     */
    @POST("buscarReservaIdreserva")
    fun getReservationByIdAsync(
        @Body requestReservationById: RequestCancelReservation
    ): Deferred<Response<ResponseCreateReservation>>

    @POST("cancelarReservaIdreserva")
    fun cancelReservationAsync(
        @Body requestCancelReservation: RequestCancelReservation
    ): Deferred<Response<ResponseCancelReservation>>


    /**
     * The reply has the same ResponseUpdateUser shape as updateUser.
     */
    @POST("usuario/migrar")
    fun migrateUser(
        @Body request: RequestUserMigrate
    ): Deferred<Response<ResponseUpdateUser>>


    /**
     * Takes the same RequestLogin body as loginUser and returns the same ResponseLogin type.
     */
    @POST("usuario/refrescarsesion")
    fun refreshSession(
        @Body request: RequestLogin
    ): Deferred<Response<ResponseLogin>>

}
