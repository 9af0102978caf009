/*
 * Runs the passenger side of a taxi trip on one map screen: it requests a service, optionally
 * after a promo code is validated, then follows the service through its states and ends with a tip
 * or rating screen. onCreate wires the view-model observers, the request-sheet buttons, two bottom
 * sheets, three broadcast actions and a static driver-location hook on ServiceJobService.
 * requestService and the retry paths either call createService directly or go through
 * requestValidateBond, whose answer reaches the bondValidated observer. Each service update comes
 * through the serviceBd observer, which picks the UI for its estado. That observer, the click
 * handlers and the sheet callbacks share the serviceBd field and the static Aplicacion fields
 * bondCode and reservationEnable. onResume enqueues the polling job when a service exists and
 * onPause switches it off.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.animation.CancelServiceBefore
import com.dranonor.taxislibres.chat.ChatActivity
import com.dranonor.taxislibres.customviews.ViewBottomSheetEnterDestination
import com.dranonor.taxislibres.customviews.ViewBottomSheetRequestService
import com.dranonor.taxislibres.customviews.ViewBottomSheetReservationEnable
import com.dranonor.taxislibres.descripcionTarifa.DetailCostActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Calificacion
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.bond.RequestUpdateBondState
import com.dranonor.taxislibres.model.bond.RequestValidateBond
import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.TokensPush
import com.dranonor.taxislibres.model.userlegado.RequestUserLegado
import com.dranonor.taxislibres.psqtracking.createpqs.IncidenceSelectionActivity
import com.dranonor.taxislibres.reservation.detailsreservation.ReservationDetailsActivity
import com.dranonor.taxislibres.reservation.reservationdetailcreated.ReservationDetailsCreatedViewModel
import com.dranonor.taxislibres.reservation.reservationlist.ReservationListActivity
import com.dranonor.taxislibres.service.ReservationJobService
import com.dranonor.taxislibres.service.ServiceJobService
import com.dranonor.taxislibres.taximetro.TaximetroActivity
import com.dranonor.taxislibres.tip.TipActivity
import com.dranonor.taxislibres.tools.CancelServiceIntouchSlide
import com.dranonor.taxislibres.tools.ConectionDetector
import com.dranonor.taxislibres.tools.ExtraTools
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.tools.TimeTools
import com.dranonor.taxislibres.utils.Alerts
import com.dranonor.taxislibres.utils.TimerElapsed
import com.dranonor.taxislibres.utils.Tools
import com.dranonor.taxislibres.utils.ViewTypeMessageCancel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Activity for requesting and following a single taxi service; as CancelServiceIntouchSlide it
 * supplies cancelServiceByUser, and cancelServiceBefore is given this activity as its callback.
 */
class MainCreateServiceActivity : MainConfigRequestServiceActivity(), CancelServiceIntouchSlide {
    private var TAG = MainCreateServiceActivity::class.java.simpleName

    /**
     * Behaviour of the driver sheet; set in configBottomSheet during onCreate, so the observers,
     * resetView and the sheet callbacks may use it only after that call.
     */
    private lateinit var bottomSheetDriverService: BottomSheetBehavior<LinearLayout>
    private lateinit var bottomSheetRateService: BottomSheetBehavior<LinearLayout>

    /**
     * Waiting dialog from cancelServiceBefore.alertCustom(); showAnimation reuses it while it is
     * showing, and hideAnimation stops its countdown and dismisses it.
     */
    private var alertAnimation: AlertDialog? = null

    /**
     * Set true by cancelServiceByUser and alertCancel, and reset on NUEVO; a later CANCELADO only
     * logs timing when it is true, and a CONFIRMADO with a driver is deleted locally instead of
     * shown.
     */
    private var isCanceledByUser = false
    /**
     * Built in a property initializer, so it exists before onCreate runs; this activity is passed
     * as both of its arguments.
     */
    private val cancelServiceBefore = CancelServiceBefore(this, this)

    /**
     * Reservation being edited, stored from the "edit_service" result of ReservationListActivity;
     * the edit button copies its id, idReserva and estadoReserva.
     */
    private var reservation: Servicio? = null

    /**
     * True after the user reports an incident from a low rating; rateServiceWithMessage then skips
     * resetView, and the next onResume clears the flag and resets the screen.
     */
    private var userCreatedTicket = false

    /**
     * Started when a service becomes NUEVO; the eventTime methods call timeCurrent and then map
     * timeElapsedInMin labels to analytics events.
     */
    private var timerElased = TimerElapsed()

    /**
     * Reservation view model set in configViewModelReservation; its reservationCanceled LiveData
     * is observed there.
     */
    internal var viewModelResercation: ReservationDetailsCreatedViewModel? = null

    /**
     * The exact lambda this instance put on ServiceJobService, kept so onDestroy can compare
     * references.
     */
    private var driverHook: ((Double?, Double?, Double?, Double?) -> Unit)? = null

    /**
     * Compares with === so the hook is cleared only when it is still this instance's lambda.
     */
    override fun onDestroy() {
        if (ServiceJobService.locationDriverInService === driverHook) ServiceJobService.locationDriverInService = null
        super.onDestroy()
    }

    /**
     * configViewModel runs before the sheets are set up, but LiveData delivers only once the
     * activity is started, so the lateinit sheets exist before the first service update reaches
     * driverService or resetView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configViewModel()
        configButtonsRequestService()
        configBottomSheet()
        configBottomSheetRateService()

        // These action names are the three cases handled in processEvent.
        registerReceiver("nuevoMensaje")
        registerReceiver("reservaActiva")
        registerReceiver("reservaBusqueda")

        // Static hook on ServiceJobService; each onCreate replaces it with a callback into this
        // instance, and onDestroy lets go of it if no newer instance has replaced it.
        ServiceJobService.locationDriverInService = { driverLat, driverLon, speedMeter, bearing ->
            DriverLocationCallback(this)(driverLat!!, driverLon!!, speedMeter!!, bearing!!)
        }
        // Keeps the lambda just installed for the identity check in onDestroy.
        driverHook = ServiceJobService.locationDriverInService
        // Skipped when nobody is logged in; otherwise a new session request goes out with the
        // phone and device id.
        refreshSession()
        configViewModelReservation()
    }

    private fun configViewModelReservation() {
        viewModelResercation =
            ViewModelProvider(this).get(ReservationDetailsCreatedViewModel::class.java)

        // Any response hides the progress dialog; only a successful R07 response clears the
        // reservation view.
        viewModelResercation?.reservationCanceled()?.observe(this, Observer {
            hideAlertProgress()
            if (it != null) {
                // Both a true status and the code "R07" are required; any other response only
                // hides the progress dialog.
                if (it.status == true && it.statusCode == "R07") {
                    resetViewReservation()
                }
            }
        })
    }

    /**
     * Wires the three callbacks of the request-service sheet; creating and editing a reservation
     * both start from serviceToCreate().getServiceCreate() and the date from dateSend().
     */
    private fun configButtonsRequestService() {
        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).setOnClickRequestService {
            // Every check and the create call live in requestService.
            requestService()
        }

        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).setOnClickCreateReservation {
            // estado is cleared to null on the object sent; the email is set only when the
            // logged-in user has one.
            val reservationToCreate = serviceToCreate().getServiceCreate()
            reservationToCreate.fechaReserva =
                findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).dateSend()
            respLogin?.usuario?.email.let { it?.let { it1 -> reservationToCreate.correoElectronico = it1 } }
            reservationToCreate.estado = null
            // Shows no progress dialog here; the reservationCreated observer hides any dialog that
            // is open when the answer arrives.
            mainViewModel?.requestCreateReservation(reservationToCreate)
        }

        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).setOnClickEditReservation {
            val reservationToUpdate = serviceToCreate().getServiceCreate()
            reservationToUpdate.fechaReserva =
                findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).dateSend()
            respLogin?.usuario?.email.let { it?.let { it1 -> reservationToUpdate.correoElectronico = it1 } }
            // Identity fields come from the reservation stored by onActivityResult; if none is
            // stored they are sent as null.
            reservationToUpdate.id = reservation?.id
            reservationToUpdate.idReserva = reservation?.idReserva
            reservationToUpdate.estado = null
            reservationToUpdate.estadoReserva = reservation?.estadoReserva
            // The reservationCreated observer hides this dialog, but the code shown here has no
            // observer for the edit result.
            showAlertDialog("Actualizando reserva", this)
            mainViewModel?.requestEditReservation(reservationToUpdate)
        }

        // The create-reservation button starts hidden.
        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).hideBtnCreateReservation()
    }

    private fun requestService() {
        resetTimeCadArrived()
        // With a start address the checks run in order, and the first one that fails shows its
        // alert and stops: no internet, LUJO paid with EFECTIVO, a city code of 0, then a promo
        // code with a payment method other than TARJETA.
        addressStart?.let {
            //Verify internet
            if (!ConectionDetector(this).isConnectedInternet) {
                val message = "Por favor verifica tu conexión a internet"
                showAlertMessage(message, this)
                return
            }

            if (serviceToCreate().getTypeService() == "LUJO" && serviceToCreate().getPaymenMethod() == "EFECTIVO") {
                val message =
                    "Para solicitar un servicio de lujo debes usar una tarjeta de crédito o un vale digital"
                showAlertMessage(message, this)
                return
            }

            // A code of 0 for the start point is handled as a place without service and gets the
            // custom city dialog.
            if (getCodeCityByLocation(it.latitude, it.longitude) == 0) {
                alertCustomCityWithoutService()
                return
            }

            // A promo code is accepted only with TARJETA payment; alertBondCode is shown for any
            // other method.
            if (hasBond() && serviceToCreate().getPaymenMethod() != "TARJETA") {
                alertBondCode()
                return
            }

            // Built once so the promo path and the direct path send the same object.
            val serviceToCreate = serviceToCreate().getServiceCreate()
            // Cleared before validation; the bondValidated observer stores it again only after a
            // "true" answer.
            Aplicacion.bondCode = null
            // With a promo code the service is not created here; bondValidated creates it once the
            // code is confirmed.
            if (hasBond()) {
                val message = getString(R.string.check_code_promo)
                showAlertDialog(message, this)
                requestServiceWithBond(serviceToCreate)
                return
            }

            val message = getString(R.string.creating_service)
            showAlertDialog(message, this)
            // The new service comes back through the serviceBd observer as NUEVO, and a null
            // answer comes back through errorCreatingService.
            mainViewModel!!.createService(serviceToCreate)
        }

        // Runs after the let block, which does nothing when addressStart is null.
        if (addressStart == null) {
            val message: String = "Estas seguro que tienes tu ubicación de solicitud en el mapa"
            showAlertMessage(message, this)
        }
    }

    /**
     * The service whose promo code is being validated; bondValidated creates this one.
     */
    private var serviceWithBond: Servicio? = null

    /**
     * Sends nothing when neither bondValue() nor Aplicacion.bondCode is set. Origin and
     * destination go as "lat,lon" text, e.g. "4.65,-74.05". A missing phone on the logged-in user
     * throws.
     */
    private fun requestServiceWithBond(serviceToCreate: Servicio) {
        (bondValue() ?: Aplicacion.bondCode)?.let {
            // Stored so bondValidated creates this exact object, which keeps the type, cost or tip
            // changed by the retry paths.
            serviceWithBond = serviceToCreate
            val telefono = respLogin?.usuario?.celular!!
            val latitudOrigen = "${serviceToCreate.latitud},${serviceToCreate.longitud}"
            val latitudDestino =
                "${serviceToCreate.latitudDestino},${serviceToCreate.longitudDestino}"
            val nombreDispositivo = getDeviceName()
            // The Android release string, for example "13", is sent as the OS version.
            val versionSo = Build.VERSION.RELEASE
            // The code comes from bondValue() first and falls back to Aplicacion.bondCode; the
            // last field is sent as null.
            val validateBondRequest = RequestValidateBond(
                it, telefono, latitudOrigen, latitudDestino, nombreDispositivo, versionSo, null
            )
            // The answer arrives in the bondValidated observer, which also hides the progress
            // dialog.
            mainViewModel!!.requestValidateBond(validateBondRequest)
        }
    }

    /**
     * Status values compared with ServiceBd.estado; CONFIRMADO and ALFRENTE are public, the others
     * private.
     */
    companion object {
        private const val STATUS_NEW: String = "NUEVO"
        const val STATUS_CONFIRMED: String = "CONFIRMADO"
        private const val STATUS_CONFIRMED_BOARD: String = "ABORDOCONFIRMADO"
        const val STATUS_IN_FRONT: String = "ALFRENTE"
        private const val STATUS_ACCOMPLISHED: String = "CUMPLIDO"
        private const val STATUS_CANCELLED: String = "CANCELADO"
        private const val STATUS_ABANDONED: String = "ABANDONADO"
    }

    /**
     * Starts this activity from the given one with an intent carrying no extras.
     */
    fun startActivity(activity: Activity) {
        activity.startActivity(Intent(activity, MainCreateServiceActivity::class.java))
    }

    /**
     * onPause clears ServiceJobService.isEnable, so with a stored service startServiceStatus
     * enqueues the job again on each resume.
     */
    override fun onResume() {
        super.onResume()
        if (serviceBd != null) {
            startServiceStatus()
            checkMessageReceived()
        }
        // Moves a legacy user to the new model or syncs the push tokens.
        configNewUserModel()
        // Resets the screen once after returning from the incident screen.
        resetViewAfterCreatedTicket()

        // Shows a reservation that was stored while this screen was away.
        if (Aplicacion.reservationEnable != null) {
            reservationEnableFound()
        }
        // Both analytics calls only log when no service is active.
        eventTimeWithoutRequestService()
        eventTimeWithoutRequestServiceAfterEnterDestination()
    }

    /**
     * Enqueues the job only when its static flag is false; onPause and the CUMPLIDO branch clear
     * that flag.
     */
    private fun startServiceStatus() {
        if (!ServiceJobService.isEnable) {
            val jobService = ServiceJobService()
            jobService.enqueueWork(this)
        }
    }

    /**
     * Last estado handled by the NUEVO and ABANDONADO branches; ABANDONADO acts only when it
     * differs, so after "NUEVO" one ABANDONADO update opens the tip screen and a repeat of it is
     * skipped.
     */
    private var currentState: String = ""

    /**
     * Registers every main-view-model observer; mainViewModel and its serviceBd LiveData must be
     * non-null at this point.
     */
    fun configViewModel() {
        mainViewModel?.serviceBd!!.observe(this, Observer { service ->
            if (service != null) {
                // A service without an id or estado counts as a failed request and only shows the
                // "no es posible pedir taxi" alert.
                if (service.id != null && service.estado != null) {
                    // The field is updated before branching, so click handlers, sheet callbacks
                    // and the driver hook read the latest update.
                    serviceBd = service
                    LogTaxisLibres.i(TAG, "Servicio OBSERVER: " + Gson().toJson(serviceBd))
                    // The first matching branch wins, so order matters; an estado that matches no
                    // branch changes nothing but the stored field.
                    when {
                        // && binds tighter than ||: NUEVO always matches, and CONFIRMADO matches
                        // only with no driver; for example, CONFIRMADO with idConductorAsignado
                        // null is shown as a new search.
                        service.estado!!.contentEquals(STATUS_NEW) || service.estado!!.contentEquals(
                            STATUS_CONFIRMED
                        ) && service.idConductorAsignado == null -> {
                            hideAlertProgress()
                            LogTaxisLibres.i(TAG, "NUEVO")
                            currentState = service.estado!!
                            eventFirebaseAnalytics("new_service")
                            isCanceledByUser = false
                            Aplicacion.setMensajesChat(null)
                            // The elapsed time from here is read by eventTimeCancel and
                            // eventTimeAlfrente.
                            timerElased.start()
                            // No waiting animation over a reservation that is on screen.
                            if (Aplicacion.reservationEnable == null)
                                showAnimation()
                            startServiceStatus()
                            if (service.latitudDestino != null) eventFirebaseAnalytics("request_service_with_destination")
                            else eventFirebaseAnalytics("request_service_without_destination")
                            // Marks the promo code as in use only when one was validated;
                            // requestUpdateBondState also needs serviceBd.costo.
                            if (Aplicacion.bondCode != null) requestUpdateBondState("ENCURSO")
                            return@Observer
                        }
                        // serviceBd is kept here because the tip screen result rebuilds the
                        // request from it in onActivityResult.
                        service.estado!!.contentEquals(STATUS_ABANDONED) && service.estado != currentState -> {
                            hideAlertProgress()
                            currentState = service.estado!!
                            LogTaxisLibres.i(TAG, "ABANDONADO")
                            // Sends the bond state LIBERADO.
                            requestUpdateBondState("LIBERADO")
                            hideAnimation()
                            // onActivityResult handles TipActivity.REQUEST_CODE with either a
                            // repeat request or a full reset.
                            TipActivity.onStartActivity(this, service.propina, service.costo)
                            // Clears a reservation that is shown along with the abandoned service.
                            if (Aplicacion.reservationEnable != null) resetViewReservation()
                            return@Observer
                        }
                        // Matches on every CANCELADO update; the local record is deleted and the
                        // field cleared before resetView.
                        service.estado!!.contentEquals(STATUS_CANCELLED) -> {
                            hideAlertProgress()
                            LogTaxisLibres.i(TAG, "CANCELADO")
                            requestUpdateBondState("LIBERADO")
                            hideAnimation()
                            // The service object is still held by this lambda, so
                            // alertServiceCanceled can rebuild the request after serviceBd is
                            // null.
                            mainViewModel!!.deleteService(service)
                            serviceBd = null
                            resetView()
                            // A cancel by the user only logs timing; any other cancel asks whether
                            // to look for another taxi.
                            if (isCanceledByUser) {
                                eventTimeCancel()
                                eventFirebaseAnalytics("canceled_by_user")
                            } else {
                                eventFirebaseAnalytics("canceled_service")
                                // Given the cancelled service so its data can be reused for a new
                                // request.
                                alertServiceCanceled(service)
                            }
                            return@Observer
                        }
                        // Hides the reservation first because the trip now takes over the sheets.
                        service.estado!!.contentEquals(STATUS_CONFIRMED) && service.idConductorAsignado != null -> {
                            hideAlertProgress()
                            LogTaxisLibres.i(TAG, "CONFIRMADO")
                            hideViewReservation()
                            eventFirebaseAnalytics("confirmed_service")
                            hideAnimation()
                            // While confirmed, the cost and chat buttons show and the details-cost
                            // button stays hidden.
                            findViewById<ImageButton>(R.id.btn_details_cost).visibility = View.GONE
                            findViewById<ImageButton>(R.id.btn_view_cost).visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.btn_sms).visibility = View.VISIBLE
                            // A confirmation that arrives after the user cancelled is deleted
                            // locally and nothing is drawn.
                            if (isCanceledByUser) {
                                mainViewModel!!.deleteService(service)
                                serviceBd = null
                                return@Observer
                            } else {
                                startServiceStatus()
                                // The name, plate and rating must be present; the second line
                                // reads as "ABC123 - brand", or "ABC123 - " when the brand is
                                // null.
                                driverService(
                                    service.nombreConductorAsignado!!, service.placaAutomovilAsignado!! + " - " +
                                            (service.marcaAutomovilAsignado ?: ""),
                                    service.promedioConductorAsignado!!, service.photoDriver
                                )
                                showServiceCode(service.codigoServicio!!.toString())
                            }
                            // Draws the route when a destination exists, otherwise only the pickup
                            // point.
                            if (service.latitudDestino != null) {
                                showRutStartAndFinal(
                                    service.latitud!!,
                                    service.longitud!!,
                                    service.latitudDestino!!,
                                    service.longitudDestino!!,
                                    service.direccionPrincipal,
                                    service.direccionDestino
                                )
                            } else {
                                showStartPoint(
                                    service.latitud!!,
                                    service.longitud!!,
                                    service.direccionPrincipal
                                )
                            }
                            // Caches the fare estimate by service id for the cost buttons; a
                            // missing tipoServicio caches nothing.
                            service.tipoServicio?.let { saveDetailsCost(service.id!!.toString(), it) }
                            // checkDayPassedCoroutine runs when the service date is one or more
                            // days old.
                            checkDayPassed(serviceBd)
                            if (Aplicacion.reservationEnable != null) resetViewReservation()
                            return@Observer
                        }
                        // Same display as CONFIRMADO with a driver, plus an analytics event for
                        // the time from NUEVO to ALFRENTE.
                        service.estado!!.contentEquals(STATUS_IN_FRONT) && service.idConductorAsignado != null -> {
                            hideAlertProgress()
                            LogTaxisLibres.i(TAG, "ALFRENTE")
                            hideViewReservation()
                            // Reads timerElased, which the NUEVO branch started.
                            eventTimeAlfrente()
                            driverService(
                                service.nombreConductorAsignado!!,
                                service.placaAutomovilAsignado!! + " - " + (service.marcaAutomovilAsignado ?: ""),
                                service.promedioConductorAsignado!!,
                                service.photoDriver
                            )
                            showServiceCode(service.codigoServicio!!.toString())
                            hideAnimation()
                            startServiceStatus()
                            if (service.latitudDestino != null) {
                                showRutStartAndFinal(
                                    service.latitud!!,
                                    service.longitud!!,
                                    service.latitudDestino!!,
                                    service.longitudDestino!!,
                                    service.direccionPrincipal,
                                    service.direccionDestino
                                )
                            } else {
                                showStartPoint(
                                    service.latitud!!,
                                    service.longitud!!,
                                    service.direccionPrincipal
                                )
                            }
                            checkDayPassed(serviceBd)
                            if (Aplicacion.reservationEnable != null) resetViewReservation()
                            return@Observer
                        }
                        // This branch does not require a driver; without one it only keeps the
                        // polling job running.
                        service.estado!!.contentEquals(STATUS_CONFIRMED_BOARD) -> {
                            hideAlertProgress()
                            eventFirebaseAnalytics("confirmed_boarded")
                            LogTaxisLibres.i(TAG, "ABORDOCONFIRMADO")
                            if (service.idConductorAsignado == null) {
                                startServiceStatus()
                                return@Observer
                            } else {
                                service.tipoServicio?.let { saveDetailsCost(service.id!!.toString(), it) }
                                // Once aboard, the details-cost button replaces the chat button.
                                findViewById<ImageButton>(R.id.btn_details_cost).visibility = View.VISIBLE
                                findViewById<ImageButton>(R.id.btn_sms).visibility = View.GONE

                                driverService(
                                    service.nombreConductorAsignado!!,
                                    service.placaAutomovilAsignado!! + " - " + (service.marcaAutomovilAsignado ?: ""),
                                    service.promedioConductorAsignado!!,
                                    service.photoDriver
                                )
                                showServiceCode(service.codigoServicio!!.toString())
                                hideAnimation()
                                startServiceStatus()
                                if (service.latitudDestino != null) {
                                    showRutStartAndFinal(
                                        service.latitud!!,
                                        service.longitud!!,
                                        service.latitudDestino!!,
                                        service.longitudDestino!!,
                                        service.direccionPrincipal,
                                        service.direccionDestino
                                    )
                                } else {
                                    showStartPoint(
                                        service.latitud!!,
                                        service.longitud!!,
                                        service.direccionPrincipal
                                    )
                                }
                                // Clears the voucher once the passenger is aboard.
                                clearVoucher()
                                checkDayPassed(serviceBd)
                                if (Aplicacion.reservationEnable != null) resetViewReservation()
                                return@Observer

                            }
                        }
                        // This branch does not hide the progress dialog, unlike the others.
                        service.estado!!.contentEquals(STATUS_ACCOMPLISHED) -> {
                            LogTaxisLibres.i(TAG, "CUMPLIDO")
                            if (service.idConductorAsignado == null) {
                                startServiceStatus()
                            } else {
                                resetPropina()
                                service.tipoServicio?.let { saveDetailsCost(service.id!!.toString(), it) }
                                hideAnimation()
                                // Clears the job flag at the end of the trip; a later
                                // startServiceStatus enqueues the job again.
                                ServiceJobService.isEnable = false
                                // An unrated service clears the map and opens the rating sheet; a
                                // rated one is only dropped from the field.
                                if (service.calificacionServicio == null) {
                                    removeMarkersAndPolyLines()
                                    clearMap()
                                    rateService(
                                        service.nombreConductorAsignado!!,
                                        service.placaAutomovilAsignado!! + " - " + (service.marcaAutomovilAsignado ?: ""),
                                        service.promedioConductorAsignado!!,
                                        service.id,
                                        service.photoDriver
                                    )
                                } else {
                                    serviceBd = null
                                }
                                clearVoucher()
                            }
                            return@Observer
                        }
                    }
                } else showAlertMessage(
                    "En este momento no es posible pedir taxi, por favor intentalo de nuevo más tarde",
                    this
                )
            }
        })

        // Acts only when the emitted value is null; any other value is ignored here.
        mainViewModel!!.errorCreatingService().observe(this, Observer {
            if (it == null) {
                hideAlertProgress()
                showAlertMessage(
                    "En este momento no es posible pedir taxi, por favor intentalo de nuevo más tarde",
                    this
                )
            }
        })

        // The code "LU04" logs the user out; otherwise only a response with id, central id, name,
        // phone and token replaces the session.
        mainViewModel!!.newUser().observe(this, Observer {
            if (it != null && it.success) {
                if (it.statusCode == "LU04") {
                    logOut()
                    return@Observer
                } else if (it.usuario?.id != null && it.usuario?.idCentral != null && it.usuario?.nombre != null && it.usuario?.celular != null && it.token != null) {
                    // usuarioK and the token become the session, and respLogin is what the other
                    // methods read for phone, id and push tokens.
                    Aplicacion.usuarioK = it
                    Aplicacion.tokenSesion = it.token
                    respLogin = it
                    // Clearing the legacy user stops configNewUserModel from migrating it again.
                    Aplicacion.usuario = null
                }
            }
        })

        // A complete user in the response is required before its push tokens are used.
        mainViewModel!!.userUpdated().observe(this, Observer {
            if (it != null && it.success && it.usuario?.id != null && it.usuario?.idCentral != null && it.usuario?.nombre != null && it.usuario?.celular != null) {
                val sizeTokensPush = it.usuario?.tokensPush?.isNotEmpty()

                if (sizeTokensPush == true) {
                    // Keeps only the first token of the response, which configNewUserModel
                    // compares with the current FCM or HCM token.
                    respLogin!!.usuario?.tokensPush?.clear()
                    respLogin!!.usuario?.tokensPush?.add(it.usuario!!.tokensPush!![0])
                }
            }
        })

        // estadoCodigo is text: "true" creates the service, "false" with a description shows that
        // description, and any other answer shows a generic message.
        mainViewModel?.bondValidated()?.observe(this, Observer {
            hideAlertProgress()
            if (it != null) {
                if (it.estadoCodigo != null && it.estadoCodigo == "true") {
                    // Stored so the later ENCURSO and LIBERADO updates and the retry dialogs still
                    // have the code.
                    Aplicacion.bondCode = bondValue() ?: Aplicacion.bondCode
                    val message = "Creando servicio"
                    showAlertDialog(message, this)
                    // Prefers the object saved by requestServiceWithBond and builds one from the
                    // current selection only when none was saved.
                    mainViewModel!!.createService(serviceWithBond ?: serviceToCreate().getServiceCreate())
                } else if (it.estadoCodigo != null && it.estadoCodigo == "false" && it.descripcionestadoCodigo != null) {
                    alertServiceBondInvalid(it.descripcionestadoCodigo!!)
                } else
                    alertServiceBondInvalid("No es posible validar el bono")
            } else
                alertServiceBondInvalid("No es posible validar el bono")
        })

        // Any answer hides the progress dialog before the codes are checked.
        mainViewModel?.reservationCreated()?.observe(this, Observer { responseCreateReservation ->
            hideAlertProgress()
            if (responseCreateReservation != null) {
                // Success is status true with "RE00" or "RE08"; the screen resets and the created
                // reservation opens in its details screen.
                if (responseCreateReservation.status == true && responseCreateReservation.statusCode == "RE00" || responseCreateReservation.status == true && responseCreateReservation.statusCode == "RE08") {
                    LogTaxisLibres.i(TAG, "Reserva creada " + Gson().toJson(responseCreateReservation))

                    resetView()
                    ReservationDetailsActivity.onStartActivity(
                        this,
                        responseCreateReservation.respuestaReserva
                    )
                } else if (responseCreateReservation.status == false && (responseCreateReservation.statusCode == "RE01" || responseCreateReservation.statusCode == "RE15")) {
                    // "RE01" and "RE15" with status false show the server's userMessage in the
                    // reservation sheet; other codes show nothing.
                    findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable).showAlertMessage(
                        responseCreateReservation.userMessage
                    )
                }
            }
        })
    }

    /**
     * Sends only when both the service cost and a stored promo code exist; the logged-in user's
     * phone must be present.
     */
    private fun requestUpdateBondState(state: String) {
        serviceBd?.costo?.let {
            Aplicacion.bondCode?.let { bondCode ->
                val phone = respLogin?.usuario?.celular!!
                val idService = serviceBd?.id.toString()
                // The cost is cut to a whole number, for example 12500.7 gives "12500".
                val originalCost = serviceBd?.costo!!.toInt().toString()
                // Sent as text; a null amount becomes the word "null".
                val bondApplied = amountBond().toString()
                val updateBondState =
                    RequestUpdateBondState(
                        bondCode,
                        phone,
                        idService,
                        state,
                        originalCost,
                        bondApplied
                    )
                mainViewModel?.requestUpdateBondState(updateBondState)
            }
        }
    }

    /**
     * Both job services are flagged off; onResume enqueues only the service job again, and only
     * when a service exists.
     */
    override fun onPause() {
        super.onPause()
        ServiceJobService.isEnable = false
        ReservationJobService.isEnable = false
    }

    /**
     * Moves the map padding with the driver sheet and keeps the sheet open while a trip is
     * running.
     */
    private val mBottomSheetDriverService: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            // Last state from onStateChanged, since onSlide does not get the state.
            var newState = 0
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Visible part of the sheet in pixels, for example 600 px at offset 0.5 gives 300.
                val hight = bottomSheet.height * slideOffset
                LogTaxisLibres.i(
                    TAG, "mBottomSheetDriverService onSlide: $slideOffset"
                )

                // Map padding and the route follow the sheet only while it moves.
                if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING) {
                    // Kept so resetViewAfterCreatedTicket can apply the same padding again.
                    hightPadding = hight
                    setMapPaddingBottom(hight)
                    // Redraws the route or pickup point to fit the new padding, but not for a
                    // CUMPLIDO service.
                    if (serviceBd != null) {
                        if (serviceBd!!.estado != null && serviceBd!!.estado != "CUMPLIDO") {
                            if (serviceBd?.latitudDestino != null) {
                                showRutStartAndFinal(
                                    serviceBd?.latitud!!,
                                    serviceBd?.longitud!!,
                                    serviceBd?.latitudDestino!!,
                                    serviceBd?.longitudDestino!!,
                                    serviceBd?.direccionPrincipal,
                                    serviceBd?.direccionDestino
                                )
                            } else {
                                showStartPoint(
                                    serviceBd?.latitud!!,
                                    serviceBd?.longitud!!,
                                    serviceBd?.direccionPrincipal
                                )
                            }
                        }
                    }
                }

            }

            // The state is stored for onSlide before the check below.
            override fun onStateChanged(bottomSheet: View, state: Int) {
                LogTaxisLibres.i(
                    TAG,
                    "onStateChanged $state"
                )
                newState = state

                // With a running service other than CUMPLIDO the sheet cannot be collapsed or
                // hidden; it snaps back to expanded and is made non-hideable.
                if ((state == BottomSheetBehavior.STATE_HIDDEN || state == BottomSheetBehavior.STATE_COLLAPSED)
                    && serviceBd != null && serviceBd!!.estado != "CUMPLIDO"
                ) {
                    bottomSheetDriverService.state = BottomSheetBehavior.STATE_EXPANDED
                    bottomSheetDriverService.isHideable = false
                }
            }
        }

    /**
     * Hides the driver sheet once the rating sheet is fully open.
     */
    private val mBottomSheetRateService: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            var newState = 0
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                LogTaxisLibres.i(
                    TAG,
                    "mBottomSheetRateService onSlide: $slideOffset"
                )

            }

            // The driver sheet must first be made hideable, or its own callback would expand it
            // again.
            override fun onStateChanged(bottomSheet: View, state: Int) {
                LogTaxisLibres.i(TAG, "onStateChanged " + state)
                newState = state
                // Only while a service is stored, which is the case when rateService runs.
                if (state == BottomSheetBehavior.STATE_EXPANDED && serviceBd != null) {
                    bottomSheetDriverService.isHideable = true
                    bottomSheetDriverService.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        }

    /**
     * The driver sheet starts hidden and hideable; driverService opens it and locks it.
     */
    private fun configBottomSheet() {
        LogTaxisLibres.i(TAG, "configBottomSheet")
        bottomSheetDriverService =
            BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_driver_service))
        bottomSheetDriverService.isHideable = true
        // The state is set before the callback is attached, so this first hide does not reach
        // mBottomSheetDriverService.
        bottomSheetDriverService.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetDriverService.setBottomSheetCallback(mBottomSheetDriverService)

    }

    /**
     * Same setup for the rating sheet; rateService opens it.
     */
    private fun configBottomSheetRateService() {
        LogTaxisLibres.i(TAG, "configBottomSheet")
        bottomSheetRateService =
            BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_rate_service))
        bottomSheetRateService.isHideable = true
        bottomSheetRateService.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetRateService.setBottomSheetCallback(mBottomSheetRateService)
    }

    /**
     * Fills the driver sheet once per trip; a sheet that is already expanded returns at once, so
     * repeated updates do not rebind the text or listeners.
     */
    private fun driverService(
        name: String, plate: String, score: Double, photoDriver: String?
    ) {
        LogTaxisLibres.i(TAG, "driverService")
        // Also keeps the button listeners below from being set again on each update.
        if (bottomSheetDriverService.state == BottomSheetBehavior.STATE_EXPANDED) {
            LogTaxisLibres.i(TAG, "Already driverService BottomSheetBehavior.STATE_EXPANDED")
            return
        }

        // Shows the first word plus one more: the second word for 2 or 3 words, the third for 4;
        // for example "JUAN CARLOS PEREZ GOMEZ" gives "Juan Perez ".
        var secondName = ""
        var firstName = name.split(" ")[0]
        firstName = firstName.toLowerCase().capitalize()
        if (name.split(" ").size == 2) secondName = name.split(" ")[1].toLowerCase().capitalize() + " "
        if (name.split(" ").size == 3) secondName = name.split(" ")[1].toLowerCase().capitalize() + " "
        if (name.split(" ").size == 4) secondName = name.split(" ")[2].toLowerCase().capitalize() + " "
        findViewById<TextView>(R.id.nameDriver).text = "$firstName $secondName"
        findViewById<TextView>(R.id.plateAndBrand).text = plate

        // Built from the text form, then rounded up to one decimal: 4.31 gives 4.4 and 4.0 stays
        // 4.0.
        var scoreTotal = BigDecimal(score.toString())
        scoreTotal = scoreTotal.setScale(1, RoundingMode.UP)
        findViewById<TextView>(R.id.scoreDriver).text = scoreTotal.toDouble().toString()

        photoDriver?.let {
            showPhotoDriver(findViewById(R.id.img_photo_driver), it)
        }

        // Closes the destination sheet and hides the location, promo and request controls while a
        // driver is assigned.
        closeBottomEnterDestination()
        bottomSheetDriverService.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDriverService.isHideable = false
        btnLocation!!.visibility = View.GONE
        btnOpenMenuBond?.visibility = View.GONE
        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).hideMenu()

        // With cached details, a type and a payment method, opens the fare details; otherwise
        // opens the taximeter with the payment method, or "No hay datos".
        findViewById<ImageButton>(R.id.btn_view_cost).setOnClickListener {
            LogTaxisLibres.i(TAG, "------Debe abrir la pantalla de Costo-------")

            serviceBd?.let { service: ServiceBd? ->
                LogTaxisLibres.i(
                    TAG, "-" + service?.id + "," + service?.tipoServicio + "," + service?.medioPago
                )
                // The cache is filled by saveDetailsCost from the status branches.
                if (Aplicacion.getDetailsCostByService(service!!.id.toString()) != null
                    && service.tipoServicio != null && service.medioPago != null
                ) {
                    // A missing, zero or negative tip is sent as 0.0.
                    val propina =
                        if (service.propina!=null && service.propina!!.toDouble() > 0) service.propina!!.toDouble() else 0.0
                    eventFirebaseAnalytics("touch_btn_cost_details_boarded_confirmed_service")
                    Aplicacion.getDetailsCostByService(service.id.toString())?.let { details ->
                        showDetailsCost(
                            propina,
                            details,
                            service.tipoServicio!!,
                            service.medioPago!!
                        )
                        return@setOnClickListener
                    }
                } else {
                    // Returns so the fallback call below does not open a second screen.
                    TaximetroActivity.onStartActivity(this, service.medioPago ?: "No hay datos")
                    return@setOnClickListener
                }
            }

            // Reached only without a service, or when no details come back from the second lookup.
            TaximetroActivity.onStartActivity(this, "No hay datos")
        }

        findViewById<ImageButton>(R.id.btn_cancel_service).setOnClickListener { alertCancel() }

        findViewById<ImageButton>(R.id.btn_sms).setOnClickListener { ChatActivity.onStartActivity(this) }

        // Same rules as the cost button, used once the passenger is aboard.
        findViewById<ImageButton>(R.id.btn_details_cost).setOnClickListener {
            LogTaxisLibres.i(TAG, "-$serviceBd")

            serviceBd?.let { service ->
                if (Aplicacion.getDetailsCostByService(service.id.toString()) != null
                    && service.tipoServicio != null && service.medioPago != null
                ) {
                    val propina =
                        if (service.propina!=null && service.propina!!.toDouble() > 0) service.propina!!.toDouble() else 0.0
                    eventFirebaseAnalytics("touch_btn_cost_details_boarded_confirmed_service")
                    Aplicacion.getDetailsCostByService(service.id.toString())?.let { details ->
                        showDetailsCost(
                            propina,
                            details,
                            service.tipoServicio!!,
                            service.medioPago!!
                        )
                        return@setOnClickListener
                    }
                } else {
                    TaximetroActivity.onStartActivity(this, service.medioPago ?: "No hay datos")
                    return@setOnClickListener
                }
            }
            TaximetroActivity.onStartActivity(this, "No hay datos")
        }

        // Shares only when plate, driver name and id are all present.
        findViewById<ImageButton>(R.id.btn_share).setOnClickListener {
            shareInfoService()
        }

    }

    /**
     * Writes the promo amount, or 0 without a promo, into the details object before opening the
     * fare screen.
     */
    private fun showDetailsCost(
        propina: Double,
        details: DetailsCost,
        typeService: String,
        paymentMethod: String
    ) {
        // Both a promo code and a non-null amount are needed.
        if (hasBond() && amountBond() != null) {
            details.bondCode = amountBond()!!
        } else details.bondCode = 0
        DetailCostActivity().startActivity(this, propina, details, typeService, paymentMethod)
    }

    /**
     * Opens the rating sheet for a finished service; a sheet that is already expanded returns at
     * once.
     */
    private fun rateService(
        name: String,
        plate: String,
        score: Double,
        id: Long?,
        photoDriver: String?
    ) {
        // Repeated CUMPLIDO updates stop here, so the rating listener is set once.
        if (bottomSheetRateService.state == BottomSheetBehavior.STATE_EXPANDED) {
            LogTaxisLibres.i(
                TAG,
                "BottomSheetBehavior.STATE_EXPANDED"
            )
            return
        }
        btnLocation!!.visibility = View.GONE
        btnOpenMenuBond?.visibility = View.GONE
        // Shows the first two words capitalized, for example "JUAN PEREZ GOMEZ" gives "Juan
        // Perez".
        findViewById<TextView>(R.id.nameDriverRate).text =
            name.split(" ")[0].toLowerCase().capitalize() + " " + name.split(" ")[1].toLowerCase().capitalize()
        findViewById<TextView>(R.id.plateAndBrandRate).text = plate
        var scoreTotal = BigDecimal(score.toString())
        scoreTotal = scoreTotal.setScale(1, RoundingMode.UP)
        findViewById<TextView>(R.id.scoreDriverRate).text = scoreTotal.toDouble().toString()

        photoDriver?.let {
            showPhotoDriver(findViewById(R.id.img_photo_driver_rate), it)
        }

        // Locked open; the rate callback then hides the driver sheet.
        bottomSheetRateService.isHideable = false
        bottomSheetRateService.state = BottomSheetBehavior.STATE_EXPANDED
        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).hideMenu()
        // Runs before the rating listener below is set.
        disablePqs()

        // The rating is cut to a whole number, so 3.5 counts as 3.
        findViewById<RatingBar>(R.id.ratingBar)!!.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, _, _ ->
                val score = ratingBar.rating.toInt()
                val serviceID: Long? = id
                // Below 4 opens the reason picker and incident path; 4 and up are sent at once,
                // and 5 also logs an event.
                if (score < 4) {
                    eventFirebaseAnalytics("low_score")
                    val nameDriver = name.split(" ")[0].toLowerCase().capitalize()
                    enablePqs(nameDriver, score, serviceID!!.toInt())
                } else {
                    if (score == 5) {
                        LogTaxisLibres.i(
                            TAG,
                            "---------DEBE ENVIAR  SCORE_FIVE_STARS"
                        )
                        eventFirebaseAnalytics("5stars_score")
                    }
                    // The service id must be present and is sent as an Int.
                    rateServiceWithMessage(score, serviceID!!.toInt())
                }
            }

        // The details button shows only when a fare estimate was cached for this service.
        if (serviceBd != null) {
            if (Aplicacion.getDetailsCostByService(serviceBd!!.id.toString()) != null)
                findViewById<ImageView>(R.id.btn_details_accomplished).visibility = View.VISIBLE
            else
                findViewById<ImageView>(R.id.btn_details_accomplished).visibility = View.GONE
        }

        // Opens the fare details with the tip (0.0 when missing or not positive); does nothing
        // without cached details.
        findViewById<ImageView>(R.id.btn_details_accomplished).setOnClickListener {
            serviceBd?.let { service ->
                if (Aplicacion.getDetailsCostByService(service.id.toString()) != null) {
                    // The tip is read from serviceBd, not from the let value, so both must still
                    // be set.
                    val propina =
                        if (serviceBd!!.propina!=null && serviceBd!!.propina!!>0) serviceBd!!.propina!! else 0.0
                    eventFirebaseAnalytics("touch_btn_cost_details_completed_service")
                    Aplicacion.getDetailsCostByService(service.id.toString())?.let { details ->
                        showDetailsCost(
                            propina,
                            details,
                            serviceBd!!.tipoServicio!!,
                            serviceBd?.medioPago!!
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends the rating with the selected reason, then resets the screen unless an incident ticket
     * is in progress.
     */
    private fun rateServiceWithMessage(score: Int, idService: Int) {
        val calification = Calificacion()
        calification.calificacion = score
        calification.servicio = idService

        // The reason is set only when one is selected.
        if (findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).getTextSelect() != null)
            calification.comentario = findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).getTextSelect()

        // Ratings of 4 or 5 never carry a comment.
        if (score >= 4) calification.comentario = null

        mainViewModel!!.calicarServicio(calification)
        // With a ticket in progress the reset waits for resetViewAfterCreatedTicket on the next
        // resume.
        if (!userCreatedTicket) resetView()
    }

    /**
     * Without a service, back first closes the request sheet or the payment sheet; in any other
     * case it falls through to the default.
     */
    override fun onBackPressed() {
        // Applies when the destination sheet is hidden and the request sheet is expanded.
        if (serviceBd == null && findViewById<ViewBottomSheetEnterDestination>(R.id.view_bottom_sheet_enter_destination).getState() == BottomSheetBehavior.STATE_HIDDEN && findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).getState() == BottomSheetBehavior.STATE_EXPANDED) {
            resetView()
            return
        } else if (serviceBd == null && bottomSheetPaymentMethod.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetPaymentMethod.state = BottomSheetBehavior.STATE_HIDDEN
            return
        }
        super.onBackPressed()
    }

    /**
     * Shows the service code, adding a leading zero to single digits: "7" gives "07"; longer codes
     * stay as they are.
     */
    private fun showServiceCode(code: String) {
        LogTaxisLibres.i(TAG, "CODIGO DE SERVICIO: $code")
        findViewById<TextView>(R.id.service_code).text = code
        // The text set on the line above is replaced only for one-character codes.
        if (code.length == 1) findViewById<TextView>(R.id.service_code).text = "0$code"
    }

    /**
     * Reset view
     */
    internal fun resetView() {
        // Returns the UI to the idle request state; it does not clear serviceBd, so callers clear
        // it when needed.
        LogTaxisLibres.i(TAG, "Reset view")
        resetFlagCloudAddress()
        clearMap()
        locationUserRefresh()
        btnLocation?.visibility = View.VISIBLE
        btnOpenMenuBond?.visibility = View.VISIBLE
        // Made hideable first, so the hide sticks and the driver callback does not expand the
        // sheet again once serviceBd is null.
        bottomSheetDriverService.isHideable = true
        bottomSheetDriverService.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetRateService.isHideable = true
        bottomSheetRateService.state = BottomSheetBehavior.STATE_HIDDEN
        findViewById<ViewBottomSheetRequestService>(R.id.view_bottom_sheet_request_service).hideMenu()
        showFirstBottomView()
        resetCodePromo()
        resetViewButtonsCreateService()

    }

    /**
     * Cancels a service that has no driver yet; the answer comes back as CANCELADO, where
     * isCanceledByUser picks the branch.
     */
    override fun cancelServiceByUser() {
        LogTaxisLibres.i(TAG, "Cancel service")
        isCanceledByUser = true
        hideAnimation()
        showAlertDialog("Cancelando servicio...", this)
        // The reason sent with this cancel is fixed text.
        serviceBd?.motivoRechazo = "AppUsuario|Antes de asignacion"
        // Nothing is sent without a stored service, but the dialog and flag are still set.
        serviceBd?.let { mainViewModel?.cancelService(it) }
    }

    /**
     * Reuses a dialog that is showing; otherwise builds a new one from cancelServiceBefore.
     */
    private fun showAnimation() {
        if (alertAnimation != null) if (alertAnimation!!.isShowing) return
        alertAnimation = cancelServiceBefore.alertCustom()
        alertAnimation?.show()
    }

    /**
     * Stops the countdown before dismissing, and only when the dialog is showing.
     */
    private fun hideAnimation() {
        if (alertAnimation != null) if (alertAnimation!!.isShowing) {
            cancelServiceBefore.stopCountDownTimer()
            alertAnimation?.dismiss()
        }
    }

    /**
     * Builds the share text from the R.string.text_share_trip format with six arguments in this
     * order: a symbol, the plate, a symbol, the capitalized driver name, a symbol and the service
     * id.
     */
    private fun shareInfoService() {
        serviceBd?.let { service ->
            service.placaAutomovilAsignado?.let { plate ->
                service.nombreConductorAsignado?.let { driverName ->
                    service.id?.let { id ->
                        val messageList = arrayListOf(
                            "\uD83D\uDE96",
                            plate,
                            "\uD83D\uDC71\u200D\u2642\uFE0F",
                            Tools.convertFirstLetterCapitalSentence(driverName),
                            "\uD83D\uDC40",
                            id
                        )
                        // The list is spread into varargs, so the order must match the format's
                        // placeholders.
                        val message = getString(
                            R.string.text_share_trip,
                            *messageList.toTypedArray()
                        )
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "text/plain"
                        shareIntent.putExtra(
                            Intent.EXTRA_SUBJECT, "Información servicio de Taxi \uD83D\uDE96"
                        )
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message)

                        // Lets the user pick the app to share with.
                        startActivity(Intent.createChooser(shareIntent, "Comparte con"))
                    }
                }
            }
        }
    }

    /**
     * Offers to request the service again after it was abandoned; a premium service is retried as a basic one
     */
    private fun alertCustomAbandoned(service: ServiceBd) {
        // The premium layout is inflated in place of the basic one when the service was PREMIUM.
        val builder = AlertDialog.Builder(this)
        var alertAbandoned: AlertDialog? = null
        var abandonedView = layoutInflater.inflate(R.layout.alert_custom_abandoned, null)
        // Both layouts must contain the two buttons looked up below.
        if (service.tipoServicio == "PREMIUM") {
            abandonedView = layoutInflater.inflate(R.layout.alert_custom_abandoned_premium, null)
        }
        val btnAccept: ImageButton = abandonedView.findViewById(R.id.btn_close_alert)
        val btnCancel: ImageButton = abandonedView.findViewById(2131361929)

        // Rebuilds the request with configRequestServiceAgain; a premium service is sent as NORMAL
        // with the basic cost from respCost, or else from Aplicacion.respEstimaCost.
        btnAccept.setOnClickListener {
            alertAbandoned?.dismiss()
            val serviceToCreate = configRequestServiceAgain(service)
            // If neither cost source has a basic value, the rebuilt cost is left unchanged.
            if (service.tipoServicio == "PREMIUM") {
                LogTaxisLibres.i(TAG, "PREMIUM PREMIUM PREMIUM TO BASIC")
                serviceToCreate.tipoServicio = "NORMAL"
                if (respCost != null && respCost!!.basico != null) {
                    serviceToCreate.costo = respCost!!.basico!!.valorCalculado!!.toDouble()
                } else if (Aplicacion.respEstimaCost?.basico?.valorCalculado != null) {
                    serviceToCreate.costo = Aplicacion.respEstimaCost!!.basico!!.valorCalculado!!.toDouble()
                }
            }
            // A stored promo code sends the request through validation again.
            if (Aplicacion.bondCode != null) {
                showAlertDialog("Verificando código promo", this)
                requestServiceWithBond(serviceToCreate)
            } else {
                showAlertDialog("Creando servicio", this)
                mainViewModel!!.createService(serviceToCreate)
            }
        }

        // Declining drops the service and the promo code and resets the screen.
        btnCancel.setOnClickListener {
            serviceBd = null
            Aplicacion.bondCode = null
            resetView()
            alertAbandoned?.dismiss()
        }

        // Not cancelable, so only the two buttons close it.
        builder.setView(abandonedView)
        builder.setCancelable(false)
        alertAbandoned = builder.create()

        // Transparent window so the layout's own shape shows.
        alertAbandoned!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertAbandoned!!.show()
    }

    // Process event
    override fun processEvent(intent: Intent) {
        // Both reservation actions lead to reservationEnableFound; a new chat message opens the
        // chat only during CONFIRMADO, ALFRENTE or ABORDOCONFIRMADO and when the chat is not
        // already open.
        when (intent.action) {
            "reservaActiva" -> {
                LogTaxisLibres.i(TAG, "Constants.ACTION_RESERVATION_ENABLE")
                reservationEnableFound()
            }

            "reservaBusqueda" -> {
                LogTaxisLibres.i(TAG, "Constants.ACTION_RESERVATION_SEARCH")
                reservationEnableFound()

            }

            "nuevoMensaje" -> {
                // Messages in any other state, or with no service, are ignored here.
                if (serviceBd?.estado == STATUS_CONFIRMED
                    || serviceBd?.estado == STATUS_IN_FRONT
                    || serviceBd?.estado == STATUS_CONFIRMED_BOARD
                ) {
                    if (!Aplicacion.isChatOpened) ChatActivity.onStartActivity(this)
                }
            }
        }
    }

    /**
     * Draws the driver marker: nothing happens without a pickup latitude or driver coordinates.
     */
    internal fun showLocationDriversWithService(
        driverLat: Double?,
        driverLon: Double?,
        speedMeter: Double,
        bearing: Double
    ) {
        // Speed and bearing are non-null by type; the position may be null.
        if (serviceBd?.latitud == null || driverLat == null || driverLon == null) return

        // Outside CONFIRMADO and ALFRENTE no arrival time is computed: the driver is shown with
        // the destination when there is one, else alone.
        if (serviceBd?.estado != STATUS_CONFIRMED && serviceBd?.estado != STATUS_IN_FRONT) {
            LogTaxisLibres.i(TAG, "No time")
            if (serviceBd?.latitudDestino != null) {
                showDriverAndAddressMarkers(
                    null,
                    null,
                    serviceBd?.latitudDestino,
                    serviceBd?.longitudDestino,
                    driverLat,
                    driverLon,
                    null, bearing
                )
            } else {
                showDriverAndAddressMarkers(
                    null,
                    null,
                    null,
                    null,
                    driverLat,
                    driverLon,
                    null, bearing
                )
            }

        } else {
            // While the driver is on the way, the pickup and driver markers are shown with the
            // minutes to arrival.
            val timeMin = timeCarArrival(
                serviceBd?.latitud!!,
                serviceBd?.longitud!!,
                driverLat,
                driverLon,
                speedMeter
            )
            LogTaxisLibres.i(
                TAG,
                timeMin.toString()
            )
            showDriverAndAddressMarkers(
                serviceBd?.latitud,
                serviceBd?.longitud,
                null,
                null,
                driverLat,
                driverLon,
                timeMin, bearing
            )
        }
    }

    /**
     * Returns minutes from distance and speed using ExtraTools.getTimeMin.
     */
    private fun timeCarArrival(
        originLat: Double,
        originLon: Double,
        driverLat: Double,
        driverLon: Double,
        speedMeter: Double
    ): Int {
        val locationUser = Location("location_user")
        locationUser.latitude = originLat
        locationUser.longitude = originLon
        val locationDriver = Location("location_driver")
        locationDriver.latitude = driverLat
        locationDriver.longitude = driverLon
        // Straight-line distance in meters from Location.distanceTo.
        val distance = locationUser.distanceTo(locationDriver)
        LogTaxisLibres.i(
            TAG,
            "Distance: $distance"
        )
        // m/s to km/h, cut to an Int: 8.5 m/s gives 30.6, so 30.
        val speedKmMin = (60 * 60 * speedMeter / 1000).toInt()
        LogTaxisLibres.i(
            TAG,
            "Speed Km/h: $speedKmMin"
        )
        // Any speed that rounds down to 0 (under about 0.28 m/s) is passed as 1; the distance goes
        // in kilometers.
        val min =
            ExtraTools.getTimeMin(if (speedKmMin == 0) 1 else speedKmMin, distance.toDouble() / 1000)

        LogTaxisLibres.i(TAG, "Min: $min")
        return min
    }

    /**
     * Loads the photo as a circle with a placeholder; success and failure are only logged.
     */
    private fun showPhotoDriver(viewImage: ImageView, photoDriver: String) {
        Picasso.get().load(
            photoDriver
        ).transform(MyTransform())
            .placeholder(R.drawable.icon_avatar_driver)
            .into(viewImage, object : Callback {
                override fun onSuccess() {
                    LogTaxisLibres.i(
                        TAG,
                        "onSuccess Picasso"
                    )
                }

                override fun onError(e: Exception) {
                    LogTaxisLibres.e(
                        TAG,
                        "onError Picasso: $e"
                    )
                }

            })
    }

    /**
     * Picasso transform that center-crops to a square and paints it as a circle.
     */
    private class MyTransform : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            // The shorter side sets the size; a 400x300 image gives 300 with offsets x 50 and y 0.
            val sizeTransform = Math.min(source.width, source.height)
            val xTransform = (source.width - sizeTransform) / 2
            val yTransform = (source.height - sizeTransform) / 2
            val squareBitmap =
                Bitmap.createBitmap(source, xTransform, yTransform, sizeTransform, sizeTransform)
            // Picasso expects the source to be recycled when a new bitmap is returned; a bitmap
            // the same size as its source can come back as the source itself.
            if (squareBitmap != source) {
                source.recycle()
            }

            // Same config as the source, with an empty canvas for the circle.
            val bitmap = Bitmap.createBitmap(sizeTransform, sizeTransform, source.config)

            val canvas = Canvas(bitmap)
            val paint = Paint()
            val shader = BitmapShader(
                squareBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
            )
            paint.shader = shader
            paint.isAntiAlias = true

            // Radius and center are half the side, so the circle touches all four edges.
            val r = sizeTransform / 2f
            canvas.drawCircle(r, r, r, paint)

            squareBitmap.recycle()
            return bitmap
        }

        /**
         * Picasso adds this to its cache key, which keeps the circular images apart from unchanged
         * ones.
         */
        override fun key(): String {
            return "circle"
        }
    }

    /**
     * Not cancelable; only the close button dismisses it.
     */
    private fun alertCustomCityWithoutService() {
        val builder = AlertDialog.Builder(this)
        var alert: AlertDialog? = null
        val cityWithoutServiceView =
            layoutInflater.inflate(R.layout.alert_custom_service_not_enabled, null)
        val btnClose: ImageButton = cityWithoutServiceView.findViewById(R.id.btn_close_alert)

        btnClose.setOnClickListener {
            alert?.dismiss()
        }

        builder.setView(cityWithoutServiceView)
        // alert is assigned after the listener is set; the listener reads it only when tapped, by
        // which time it is set.
        builder.setCancelable(false)
        alert = builder.create()

        if (alert!!.window != null) alert!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert!!.show()
    }

    /**
     * Offers to request another taxi when the service was canceled by the driver
     */
    private fun alertServiceCanceled(service: ServiceBd) {
        // Yes rebuilds the request from the cancelled service and validates a stored promo code
        // again; no drops the code and refreshes the user location.
        val title = "El conductor tuvo un problema"
        val message = "¿Buscamos otro taxi?"
        val icon = R.drawable.icon_service_canceled
        Alerts().showMessageAlertBackgroundBlueOrWhite(
            title,
            message,
            icon,
            this,
            object : BaseActivity.ButtonPositiveNegativeAlert {
                // Runs from the alert callback, so the activity is named explicitly for the
                // dialog.
                override fun positiveBtn() {
                    val serviceToCreate = configRequestServiceAgain(service)
                    if (Aplicacion.bondCode != null) {
                        val message = "Verificando código promo"
                        showAlertDialog(message, this@MainCreateServiceActivity)
                        requestServiceWithBond(serviceToCreate)
                    } else {
                        val message = "Creando servicio"
                        showAlertDialog(message, this@MainCreateServiceActivity)
                        mainViewModel!!.createService(serviceToCreate)
                    }
                }

                // The screen was already reset by the CANCELADO branch.
                override fun negativeBtn() {
                    Aplicacion.bondCode = null
                    locationUserRefresh()
                }
            })
    }

    /**
     * Cancel dialog listing the reasons from R.array.items_motivo_cancel.
     */
    private fun alertCancel() {

        val builder = Dialog(this)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (builder.window != null) builder.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val dialogoCancelado =
            layoutInflater.inflate(R.layout.alert_custom_cancel_view, null)

        builder.setContentView(dialogoCancelado)

        // AlertCanceladoadapter receives the reasons array.
        val itemsMotivos = resources.getStringArray(R.array.items_motivo_cancel)
        val adapterContador = AlertCanceladoadapter(itemsMotivos)

        val motivosCancelado = dialogoCancelado.findViewById<ListView>(R.id.motivos_cancelado)

        motivosCancelado?.adapter = adapterContador

        motivosCancelado!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                LogTaxisLibres.i(TAG, "Opcion: " + adapterContador.getItem(position))

                // Sent as "AppUsuario|" followed by the chosen reason text.
                serviceBd?.motivoRechazo = "AppUsuario|" + adapterContador.getItem(position)

                // With no service nothing is sent, but the dialog still closes.
                if (serviceBd != null) {
                    showAlertDialog("Cancelando servicio...", this)
                    isCanceledByUser = true
                    mainViewModel!!.cancelService(serviceBd!!)
                }
                // Dismisses the dialog after any reason is chosen.
                builder.dismiss()
            }

        adapterContador.notifyDataSetChanged()
        builder.show()

    }

    /**
     * Renews the session with the phone and device id; returns when no login response is stored.
     */
    private fun refreshSession() {
        if (respLogin == null) return
        mainViewModel!!.requestRefreshSession(
            RequestLogin(
                respLogin?.usuario?.celular!!, getDeviceId(this)
            )
        )
    }

    /**
     * Logs the time from NUEVO to the user's cancel; a label outside the five checked gives no
     * event.
     */
    private fun eventTimeCancel() {
        timerElased.timeCurrent()
        // timeCurrent must run first so the label reflects now.
        if (timerElased.timeElapsedInMin() == "lessThanFiveMinutes") {
            LogTaxisLibres.i(TAG, "cancelado_menor_5")
            eventFirebaseAnalytics("cancel_left_five")
        } else if (timerElased.timeElapsedInMin() == "betweenSixAndTen") {
            LogTaxisLibres.i(TAG, "cancelado_entre_6_10")
            eventFirebaseAnalytics("cancel_between_six_ten")
        } else if (timerElased.timeElapsedInMin() == "betweenElevenAndFifteen") {
            LogTaxisLibres.i(TAG, "cancelado_entre_11_15")
            eventFirebaseAnalytics("cancel_between_eleven_fifteen")
        } else if (timerElased.timeElapsedInMin() == "betweenSixteenAndTwenty") {
            LogTaxisLibres.i(TAG, "cancelado_entre_16_20")
            eventFirebaseAnalytics("cancel_between_sixteen_twenty")
        } else if (timerElased.timeElapsedInMin() == "greaterThanTwenty") {
            LogTaxisLibres.i(TAG, "cancelado_mayor_20")
            eventFirebaseAnalytics("cancel_greater_twenty")
        }
    }

    /**
     * Same buckets as eventTimeCancel, for the time until the driver arrives.
     */
    private fun eventTimeAlfrente() {
        timerElased.timeCurrent()
        if (timerElased.timeElapsedInMin() == "lessThanFiveMinutes") {
            LogTaxisLibres.i(TAG, "alfrente_menor_5")
            eventFirebaseAnalytics("in_front_left_five")
        } else if (timerElased.timeElapsedInMin() == "betweenSixAndTen") {
            LogTaxisLibres.i(TAG, "alfrente_entre_6_10")
            eventFirebaseAnalytics("in_front_between_six_ten")
        } else if (timerElased.timeElapsedInMin() == "betweenElevenAndFifteen") {
            LogTaxisLibres.i(TAG, "alfrente_entre_11_15")
            eventFirebaseAnalytics("in_front_between_eleven_fifteen")
        } else if (timerElased.timeElapsedInMin() == "betweenSixteenAndTwenty") {
            LogTaxisLibres.i(TAG, "alfrente_entre_16_20")
            eventFirebaseAnalytics("in_front_between_sixteen_twenty")
        } else if (timerElased.timeElapsedInMin() == "greaterThanTwenty") {
            LogTaxisLibres.i(TAG, "alfrente_mayor_20")
            eventFirebaseAnalytics("in_front_greater_twenty")
        }
    }

    /**
     * Caches the estimate for the service type by service id: NORMAL uses basico, LUJO lujo and
     * PREMIUM premium.
     */
    private fun saveDetailsCost(idService: String, typeService: String) {
        Aplicacion.respEstimaCost?.let { cost ->
            if (typeService == "NORMAL") Aplicacion.setDetailsCostByService(
                idService,
                cost.basico
            )
            else if (typeService == "LUJO") Aplicacion.setDetailsCostByService(
                idService,
                cost.lujo
            )
            else if (typeService == "PREMIUM") Aplicacion.setDetailsCostByService(
                idService,
                cost.premium
            )
        }
    }

    /**
     * Swaps the plate and question for the reason picker and sets its two buttons; both require a
     * selected reason.
     */
    private fun enablePqs(
        firstNameDriver: String, score: Int, idServicio: Int
    ) {
        findViewById<LinearLayout>(R.id.view_plate).visibility = View.GONE
        findViewById<TextView>(R.id.txt_question_rate).visibility = View.GONE
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).visibility = View.VISIBLE
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).nameDriver(firstNameDriver)
        // Without a reason it shows the alert; with one and a stored service it opens the incident
        // screen and then sends the rating.
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).onClickReportIncident = {
            if (findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).getTextSelect() == null) {
                val message: String = getString(R.string.message_alert_rate)
                showAlertMessage(message, this)
            } else {
                serviceBd?.let { service ->
                    userCreatedTicket = true
                    // Numbers are cut to Int, for example a cost of 12500.9 gives 12500; the null
                    // fields are not filled here.
                    val detailsService = ResponseServiceDetails(
                        service.id?.toInt(),
                        service.marcaAutomovilAsignado,
                        service.promedioConductorAsignado?.toInt(),
                        service.costo?.toInt(),
                        service.direccionDestino,
                        service.direccionPrincipal,
                        service.estado,
                        service.fecha,
                        null,
                        service.medioPago,
                        service.nombreConductorAsignado,
                        service.placaAutomovilAsignado,
                        service.propina?.toInt(),
                        null,
                        service.latitud,
                        service.latitudDestino,
                        service.longitud,
                        service.longitudDestino,
                        service.numeroVale,
                        null
                    )
                    IncidenceSelectionActivity.startActivity(this, detailsService)
                    // With userCreatedTicket set, this send does not reset the screen.
                    rateServiceWithMessage(score, idServicio)
                }
            }


        }
        // Sends the rating with the selected reason without opening the incident screen.
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).onClickNotReportIncident = {
            if (findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).getTextSelect() != null) rateServiceWithMessage(
                score, idServicio
            )
            else {
                val message: String = getString(R.string.message_alert_rate)
                showAlertMessage(message, this)
            }

        }
    }

    /**
     * Puts the rating sheet back in its first state: no stars, plate and question shown, reason
     * picker hidden and cleared.
     */
    private fun disablePqs() {
        findViewById<RatingBar>(R.id.ratingBar).rating = 0f
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).visibility = View.GONE
        findViewById<LinearLayout>(R.id.view_plate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_question_rate).visibility = View.VISIBLE
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).resetAllButton()
        findViewById<ViewTypeMessageCancel>(R.id.type_message_cancel).resetMessage()
    }

    /**
     * Opens the chat for unread messages unless it is already open.
     */
    private fun checkMessageReceived() {
        if (Aplicacion.thereMessageUnread && !Aplicacion.isChatOpened) ChatActivity.onStartActivity(
            this
        )

    }

    /**
     * A legacy logged-in user without the new model is migrated once; otherwise the current push
     * tokens are checked against the first saved one.
     */
    private fun configNewUserModel() {
        if (Aplicacion.isUserLoggedIn && Aplicacion.usuario != null && Aplicacion.usuarioK == null) {
            val user = Aplicacion.usuario!!.usuario
            if (user?.telefono != null && user.email != null && user.id != null && user.nombre != null) {
                // The HCM token wins over the FCM token when both exist.
                var tokenPush = Aplicacion.tokenFcm
                // Migration needs phone, email, id and name; the email is trimmed and the id sent
                // as whole-number text.
                Aplicacion.tokenHcm?.let { tokenPush = it }

                mainViewModel!!.updateUserLegado(
                    RequestUserLegado(
                        user.telefono!!,
                        getDeviceId(this),
                        user.email!!.trim(),
                        user.id?.toInt().toString(),
                        user.nombre!!,
                        tokenPush
                    )
                )
            }
        } else if (respLogin != null) {
            // The FCM token is sent when the saved list is empty or its first token differs.
            Aplicacion.tokenFcm?.let {
                if (respLogin!!.usuario?.tokensPush!!.isNotEmpty()) {
                    val token = respLogin!!.usuario?.tokensPush!!.get(0)
                    if (token.token != it)
                        updateTokenPush("FCM", it)
                    return@let
                } else if (respLogin!!.usuario?.tokensPush!!.isEmpty()) {
                    updateTokenPush("FCM", it)
                }
            }
            // Same check for the HCM token; with both tokens present, each can send its own
            // update.
            Aplicacion.tokenHcm?.let {
                if (respLogin!!.usuario?.tokensPush!!.isNotEmpty()) {
                    val token = respLogin!!.usuario?.tokensPush!!.get(0)
                    if (token.token != it)
                        updateTokenPush("HCM", it)
                    return@let
                } else if (respLogin!!.usuario?.tokensPush!!.isEmpty()) {
                    updateTokenPush("HCM", it)
                }
            }
        }
    }

    /**
     * Sends a single token with the user's phone, device id, id and client OS, leaving the other
     * fields null.
     */
    private fun updateTokenPush(provider: String, token: String) {
        val tokensList = arrayListOf(
            TokensPush(
                provider, token
            )
        )
        mainViewModel!!.requestUpdateUser(
            RequestUpdateUser(
                respLogin!!.usuario?.celular,
                getDeviceId(this),
                null,
                null,
                respLogin!!.usuario?.id!!,
                null,
                tokensList,
                getClientOs()
            )
        )
    }

    /**
     * Resets once after the incident screen, then applies the stored sheet padding again after one
     * second.
     */
    private fun resetViewAfterCreatedTicket() {
        if (userCreatedTicket) {
            userCreatedTicket = false
            resetView()
            // The delay runs on the main thread, so setMapPaddingBottom runs on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                setMapPaddingBottom(hightPadding)
            }
        }
    }

    /**
     * The server's reason becomes the title; the question asks about a taxi without a promo code.
     */
    private fun alertServiceBondInvalid(message: String) {
        val title: String = message
        val message = "¿Buscamos un taxi sin código promo?"
        val icon = R.drawable.icon_bond_invalid
        Alerts().showMessageAlertBackgroundBlueOrWhite(
            title,
            message,
            icon,
            this,
            object : BaseActivity.ButtonPositiveNegativeAlert {
                // Drops the promo and creates the service from the current selection, not from
                // serviceWithBond.
                override fun positiveBtn() {
                    resetCodePromo()
                    showAlertDialog("Creando servicio", this@MainCreateServiceActivity)
                    // A service rebuilt by a retry dialog is not what gets sent here.
                    mainViewModel!!.createService(serviceToCreate().getServiceCreate())
                }

                // Declining leaves the screen as it is.
                override fun negativeBtn() {

                }
            })
    }

    /**
     * Handles the tip screen, the reservation list and the reservation details results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A repeat request deletes the local record, rebuilds the request from it with the
            // chosen tip and validates a stored promo code again.
            TipActivity.REQUEST_CODE -> if (resultCode == TipActivity.RESULT_CODE_REQUEST_AGAIN) {
                serviceBd?.let {
                    mainViewModel!!.deleteService(serviceBd!!)
                    val serviceToCreate = configRequestServiceAgain(serviceBd!!)
                    // The tip defaults to 0.0 when the extra is missing, and is null when no data
                    // came back.
                    serviceToCreate.propina = data?.getDoubleExtra("tip_value_selected", 0.0)
                    if (Aplicacion.bondCode != null) {
                        val message = "Verificando código promo"
                        showAlertDialog(message, this@MainCreateServiceActivity)
                        requestServiceWithBond(serviceToCreate)
                    } else {
                        val message = "Creando servicio"
                        showAlertDialog(message, this@MainCreateServiceActivity)
                        mainViewModel!!.createService(serviceToCreate)
                    }
                }
            } else if (resultCode == TipActivity.RESULT_CODE_NOT_REQUEST) {
                // Not repeating deletes the record and drops the service, the promo code and the
                // trip view.
                serviceBd?.let() {
                    mainViewModel!!.deleteService(serviceBd!!)
                }
                serviceBd = null
                Aplicacion.bondCode = null
                resetView()
            }

            // An OK result must carry data; "edit_service" fills the request sheet for editing,
            // and the action "create_reservation" starts a request without destination.
            ReservationListActivity.REQUEST_CODE -> if (resultCode == RESULT_OK) {
                data!!.let {
                    // The extra is read as a Serializable and must be a Servicio.
                    if (it.hasExtra("edit_service")) {
                        val reservation = it.getSerializableExtra("edit_service") as Servicio
                        this.reservation = reservation
                        configDefaultEditReservation(reservation)
                    } else if (it.action == "create_reservation") {
                        requestServiceWithoutDestination()
                    }

                }
            }
            // An OK from the details screen reopens the reservation list for a result.
            ReservationDetailsActivity.REQUEST_CODE -> if (resultCode == RESULT_OK) {
                ReservationListActivity.onStartActivityForResult(this)
            }

        }
    }

    //MARK: RESERVATION
    internal fun reservationEnableFound() {
        // Reservations are ignored while a service is active.
        if (serviceBd != null) return
        Aplicacion.reservationEnable?.let {
            configRecervationEnable(it)
        }
    }

    private fun configRecervationEnable(servicio: Servicio) {
        // Runs the reservation setup on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            configRecervationEnableCoroutine(this@MainCreateServiceActivity, servicio)
        }
    }

    /**
     * Drops the stored reservation and its markers, hides its sheet and resets the whole view;
     * does nothing without a reservation.
     */
    fun resetViewReservation() {
        if (Aplicacion.reservationEnable != null) {
            isMarkersReservationOnMap = false
            Aplicacion.reservationEnable = null
            findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable).hideMenu()
            resetView()
        }
    }

    /**
     * Same as resetViewReservation but leaves the rest of the screen, so the trip can be drawn
     * over it.
     */
    fun hideViewReservation() {
        if (Aplicacion.reservationEnable != null) {
            isMarkersReservationOnMap = false
            Aplicacion.reservationEnable = null
            findViewById<ViewBottomSheetReservationEnable>(R.id.view_bottom_sheet_reservation_enable).hideMenu()
        }
    }

    /**
     * Calls checkDayPassedCoroutine when the service date is one or more days old; a null service
     * does nothing.
     */
    fun checkDayPassed(service: ServiceBd?) {
        LogTaxisLibres.i(TAG, "************ $service")
        service?.let {
            val timeTool = TimeTools()
            // Days since the service date from TimeTools.
            val days = timeTool.getNumberDaysExpired(it.fecha)
            if (days >= 1) {
                CoroutineScope(Dispatchers.Main).launch {
                    checkDayPassedCoroutine(service, this@MainCreateServiceActivity)
                }
            }
        }

    }

    /**
     * Logs how long the app stayed open without a request; only four labels are checked, so
     * greaterThanTwenty logs nothing.
     */
    private fun eventTimeWithoutRequestService() {
        if (serviceBd == null) {
            timerElased.timeCurrent()
            if (timerElased.timeElapsedInMin() == "lessThanFiveMinutes") {
                eventFirebaseAnalytics("open_app_no_request_left_five")
            } else if (timerElased.timeElapsedInMin() == "betweenSixAndTen") {
                eventFirebaseAnalytics("open_app_no_request_between_five_ten")
            } else if (timerElased.timeElapsedInMin() == "betweenElevenAndFifteen") {
                eventFirebaseAnalytics("open_app_no_request_between_ten_twenty")
            } else if (timerElased.timeElapsedInMin() == "betweenSixteenAndTwenty") {
                eventFirebaseAnalytics("open_app_no_request_between_ten_twenty")
            }
        }
    }

    /**
     * Same buckets while a destination is entered and no service has been requested.
     */
    private fun eventTimeWithoutRequestServiceAfterEnterDestination() {
        if (serviceBd == null && addressFinal != null) {
            timerElased.timeCurrent()
            if (timerElased.timeElapsedInMin() == "lessThanFiveMinutes") {
                eventFirebaseAnalytics("address_added_without_service_confirmation_left_five")
            } else if (timerElased.timeElapsedInMin() == "betweenSixAndTen") {
                eventFirebaseAnalytics("address_added_without_service_confirmation_between_five_ten")
            } else if (timerElased.timeElapsedInMin() == "betweenElevenAndFifteen") {
                eventFirebaseAnalytics("address_added_without_service_confirmation_between_ten_twenty")
            } else if (timerElased.timeElapsedInMin() == "betweenSixteenAndTwenty") {
                eventFirebaseAnalytics("address_added_without_service_confirmation_between_ten_twenty")
            }
        }
    }
}
