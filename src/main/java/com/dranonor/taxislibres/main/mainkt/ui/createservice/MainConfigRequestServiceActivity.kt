/*
 * Runs the ride-request flow on the map screen and gathers every choice into one shared
 * CreateService builder. It handles the destination sheet, the request-service sheet and a
 * payment-method sheet that starts hidden, plus the results returned by the card, voucher and
 * promo-code screens. When a destination is chosen through onFragmentInteraction, the start, the
 * destination and their city codes go to the view model's cost request. The observed cost either
 * fills in the fare and service types or, when it lacks basico, switches to a taximeter mode with
 * zero cost. The price shown is the last DetailsCost minus any bond, and serviceToCreate copies
 * the current locations and fare into the builder before returning it.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.ListFavoriteFragmentBottomS
import com.dranonor.taxislibres.creditcard.listcard.ListCardActivitykt
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.enterdestination.OnFragmentInteractionListener
import com.dranonor.taxislibres.enteremail.SelectEmailActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.PaymentMethod
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost
import com.dranonor.taxislibres.promocode.CodePromoActivity
import com.dranonor.taxislibres.tools.ConectionDetector
import com.dranonor.taxislibres.tools.Constants
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Alerts
import com.dranonor.taxislibres.utils.TimeUtils
import com.dranonor.taxislibres.voucher.voucherkt.VoucherActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

open class MainConfigRequestServiceActivity : MainActivity(), OnFragmentInteractionListener {

    private var TAG: String = MainConfigRequestServiceActivity::class.java.simpleName

    /**
     * One builder is shared by all handlers. Payment, voucher, tip, type and tariff changes build
     * up here, and a value stays until something overwrites it.
     */
    private var createService: CreateService = CreateService()

    /**
     * When the payment sheet collapses or hides, the request-service menu is shown again. This
     * undoes the hideMenu call made when the user opens the payment sheet. The newState field only
     * records the last state received.
     */
    private val mBottomSheetCallbackPaymentMethod = object : BottomSheetBehavior.BottomSheetCallback() {
        var newState = 0
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            this.newState = newState
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    LogTaxisLibres.i(TAG, "mBottomSheetCallbackPaymentMethod ==== STATE_COLLAPSED")
                    view_bottom_sheet_request_service.showMenu()
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    LogTaxisLibres.i(TAG, "mBottomSheetCallbackPaymentMethod ==== STATE_HIDDEN")
                    view_bottom_sheet_request_service.showMenu()
                }
            }
        }

        // This only logs the offset in pixels. For example, a 400 px sheet at slideOffset 0.5 logs
        // 200.
        override fun onSlide(view: View, slideOffset: Float) {
            val subirEntre = view.height * slideOffset
            LogTaxisLibres.i(TAG, "mBottomSheetCallbackPaymentMethod onSlide: " + slideOffset + " " + subirEntre)
        }
    }
    /**
     * A value of 0 means no voucher has been validated. Any other value is the voucher number,
     * which then lets the voucher button select VALE directly instead of opening the voucher
     * screen.
     */
    private var numVoucherValidate: Int = 0
    /**
     * This is lateinit and is assigned in configBottomSheetMethodPayment, so that call must run
     * before any click handler sets its state.
     */
    lateinit var bottomSheetPaymentMethod: BottomSheetBehavior<LinearLayout>

    var respCost: ResponseEstimateCost? = null

    var hightPadding: Float = 0f

    /**
     * Order matters. The sheet callbacks and the payment sheet are set up before the listeners
     * that use them, and the cost observer is registered before any destination can trigger a cost
     * request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionsViewEnterDestination()
        actionsViewRequestService()
        configBottomSheetMethodPayment()
        actionView()
        configViewModel()
        fragmentFavoriteAddress()
        showBottomSheet()
    }

    /**
     * On each height change of the destination sheet, the map's bottom padding is resized and the
     * camera moves back to the user's location.
     */
    private fun actionsViewEnterDestination() {
        view_bottom_sheet_enter_destination.onChangeHight = {
            setMapPaddingBottom(it)
            moveCameraUserLocation()
        }
    }

    /**
     * On each height change of the request sheet, the padding is resized and the camera centers on
     * the start point instead.
     */
    private fun actionsViewRequestService() {
        view_bottom_sheet_request_service.setOnChangeHight {
            setMapPaddingBottom(it)
            moveCameraToLocationPointStart()
        }
    }

    private fun actionView() {
        // The details screen receives the tip, the last DetailsCost (null until a cost arrives),
        // the service type, the payment method and the bond state.
        view_bottom_sheet_request_service.setOnClickSeeDetails() {
            view_bottom_sheet_request_service.actionStartDetails(createService.getPropina(), detailsCost, view_bottom_sheet_request_service.getTypeService(), createService.getPaymenMethod(), hasBond(), amountBond())
        }

        btnCash.setOnClickListener {
            paymentMethod(methodCash)
            bottomSheetPaymentMethod.state = BottomSheetBehavior.STATE_HIDDEN
            // The label is medioPago lowercased with its first letter capitalized, so "EFECTIVO"
            // is shown as "Efectivo".
            txtPaymentMethod(methodCash, createService.getServiceCreate().medioPago.lowercase(Locale.getDefault()).replaceFirstChar { it.uppercase() })
        }
        btnCreditCard.setOnClickListener {
            // Card and voucher payment need an email on the logged-in user. When respLogin is
            // null, the check is skipped.
            if (respLogin != null && hasEmailToDigitalPay() == false) {
                alertUserWithoutEmail()
                return@setOnClickListener
            }
            ListCardActivitykt().startActivityForResult(this)
        }
        btnVoucher.setOnClickListener {
            if (respLogin != null && hasEmailToDigitalPay() == false) {
                alertUserWithoutEmail()
                return@setOnClickListener
            }

            // With no validated voucher, the voucher screen opens. Otherwise the stored number is
            // selected again and written into the builder.
            if (numVoucherValidate == 0) {
                VoucherActivity().startActivity(this@MainConfigRequestServiceActivity)
            } else {
                paymentMethod(methodVale)
                bottomSheetPaymentMethod.state = BottomSheetBehavior.STATE_HIDDEN
                txtPaymentMethod(methodVale, numVoucherValidate.toString())
                createService.voucherNumber(numVoucherValidate.toString())
            }
        }
        img_edit_voucher.setOnClickListener {
            VoucherActivity().startActivity(this)
        }

        // The type is stored only when it is non-empty, and the price is recomputed from the
        // DetailsCost the view passes in. The cash button rules apply only when lastCodeCity is
        // Cali. LUJO hides cash and relabels a cash selection with TYPE_SERVICE_LUJO. NORMAL with
        // cash clicks cash again to restore its label and close the sheet.
        view_bottom_sheet_request_service.setOnTypeServiceClick {
            val typeService = view_bottom_sheet_request_service.getTypeService()
            if (typeService.isNotEmpty()) createService.setTypeService(typeService)
            showCostService(it)
            if(Aplicacion.lastCodeCity == Constants.ID_CALI){
                btnCash?.visibility = View.VISIBLE
                if (typeService == "LUJO") {
                    btnCash?.visibility = View.GONE
                    if ( createService.getPaymenMethod()  == methodCash) {
                        view_bottom_sheet_request_service?.setNamePaymentMethod(TYPE_SERVICE_LUJO)
                    }
                }else if(typeService == "NORMAL"){
                    if ( createService.getPaymenMethod()  == methodCash) {
                        btnCash.callOnClick()
                    }
                }
            }
        }
        // This recomputes the shown price from the last DetailsCost. It does nothing when no cost
        // has been received or taximeter mode has cleared it.
        view_bottom_sheet_request_service.setActionResetCost {
            detailsCost?.let { it1 -> showCostService(it1) }
        }

        // Cash is the payment method until the user picks another one.
        paymentMethod(methodCash)
        view_bottom_sheet_request_service.setOnClickChangePaymentMethod {
            view_bottom_sheet_request_service.hideMenu()
            bottomSheetPaymentMethod.state = BottomSheetBehavior.STATE_EXPANDED

            // All three indicators are first set to disabled, and then the one matching the
            // current medioPago is highlighted. The voucher edit icon appears only when a voucher
            // is validated and VALE is the current method.
            resetBackgroundPaymentMethod()
            defaultBackgroundByPaymentMethod()
            img_edit_voucher?.visibility = View.GONE
            if(numVoucherValidate != 0) {
                if (createService.getServiceCreate().medioPago == methodVale)
                    img_edit_voucher?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only non-null sources are copied. A missing start, destination or cost leaves whatever the
     * builder already held. The returned object is the shared builder itself, so callers change
     * the same state this activity uses. The city code comes from the start coordinates, and the
     * address is the first address line.
     */
    protected fun serviceToCreate(): CreateService {
        addressStart?.let {
            createService.cityCode(getCodeCityByLocation(it.latitude, it.longitude))
            createService.locationStart(it.latitude, it.longitude)
            val address = it.getAddressLine(0)
            createService.addressStart(address)
        }
        addressFinal?.let {
            createService.locationFinal(it.latitude, it.longitude)
        }
        addressDestinationStr?.let {
            createService.addressDestino(it)
        }
        respCost?.let {
            createService.setTarifa(it)
        }

        LogTaxisLibres.i(TAG, "Servicio create: " + Gson().toJson(createService.getServiceCreate()))
        return createService
    }

    /**
     * This delegates to the builder, so rebuilding a stored service also goes through the shared
     * instance.
     */
    protected fun configRequestServiceAgain(serviceBd: ServiceBd): Servicio {
        return createService.configRequestServiceAgain(serviceBd)
    }

    private fun resetBackgroundPaymentMethod() {
        val resBackground = R.drawable.bg_btn_method_payment_disabled
        img_select_cash.setBackgroundResource(resBackground)
        img_select_cash.setImageResource(resBackground)

        img_select_card.setBackgroundResource(resBackground)
        img_select_card.setImageResource(resBackground)

        img_select_voucher.setBackgroundResource(resBackground)
        img_select_voucher.setImageResource(resBackground)
    }

    private fun defaultBackgroundByPaymentMethod() {
        // medioPago is uppercased before being matched against the constants. A value that matches
        // none of them leaves all three indicators disabled.
        when (createService.getServiceCreate().medioPago.uppercase(Locale.getDefault())) {
            methodCash -> {
                val resBackground = R.drawable.bg_btn_info
                img_select_cash.setBackgroundResource(resBackground)
                img_select_cash.setImageResource(R.drawable.icon_enter)
            }
            methodCard -> {
                val resBackground = R.drawable.bg_btn_info
                img_select_card.setBackgroundResource(resBackground)
                img_select_card.setImageResource(R.drawable.icon_enter)
            }
            methodVale -> {
                val resBackground = R.drawable.bg_btn_info
                img_select_voucher.setBackgroundResource(resBackground)
                img_select_voucher.setImageResource(R.drawable.icon_enter)
            }
        }
    }

    private fun configBottomSheetMethodPayment() {
        val bottomSheetPaymentMethodView = bottom_sheet_payment_method as LinearLayout
        bottomSheetPaymentMethod = BottomSheetBehavior.from(bottomSheetPaymentMethodView)
        // The sheet can be hidden and starts hidden. It appears only when the user asks to change
        // the payment method.
        bottomSheetPaymentMethod.let {
            it.isHideable = true
            it.state = BottomSheetBehavior.STATE_HIDDEN
            it.setBottomSheetCallback(mBottomSheetCallbackPaymentMethod)
        }
        img_edit_voucher?.visibility = View.GONE
    }


    private fun fragmentFavoriteAddress() {
        // The favorites fragment is added into R.id.fragment_favorite under the tag
        // "address_favorite".
        supportFragmentManager.beginTransaction().add(R.id.fragment_favorite, ListFavoriteFragmentBottomS.newInstance(), "address_favorite").commit()
    }

    override fun onFragmentInteraction(address: String?, latitude: Double, longitude: Double, name: String?) {
        // A cost can only be requested with a known start and an internet connection. Otherwise an
        // alert is shown and nothing changes.
        if (addressStart == null) {
            showAlertMessage("Estas seguro que tienes tu ubicación de solicitud en el mapa", this)
            return
        }
        if (!ConectionDetector(this).isConnectedInternet()) {
            showAlertMessage("Por favor verifica tu conexión a internet", this)
            return
        }

        pointStartEndInMap = true
        var addressDestination: String? = address
        var addressOrigen: String? = null
        addressStart?.let {
            addressOrigen = it.getAddressLine(0)
        }
        // address must not be null here. The label keeps the last comma-separated part that
        // contains a street token. For example, "Calle 10 # 5-20, Cali, Valle" lowercases and
        // splits into "calle 10 # 5-20", " cali" and " valle". Only the first part matches, so
        // that part is kept. If no part matches, the full address stays as the label.
        val addresses = address!!.lowercase(Locale.getDefault()).split(",")
        for (eachAddress in addresses) {
            if (eachAddress.contains("cl") || eachAddress.contains("calle") || eachAddress.contains("carrera") || eachAddress.contains("cr")
                    || eachAddress.contains("kr")) {
                addressDestination = eachAddress
            }
        }

        setAddressFinal(latitude, longitude, addressDestination)
        showBottomRequestService()
        closeBottomEnterDestination()
        view_bottom_sheet_request_service.showProgressCost()
        // A session token selects the getCostServiceKub request, after resetting the view. Without
        // one, getCostService is used. Both take the origin and destination city codes as strings.
        // The result arrives through the cost LiveData observed in configViewModel.
        if (Aplicacion.tokenSesion != null) {
            view_bottom_sheet_request_service.resetView()
            mainViewModel!!.getCostServiceKub(
                addressStart!!.latitude,
                addressStart!!.longitude, latitude, longitude,
                getCodeCityByLocation(addressStart!!.latitude, addressStart!!.longitude).toString(),
                getCodeCityByLocation(latitude, longitude).toString()
            )
        } else {
            mainViewModel!!.getCostService(
                addressStart!!.latitude,
                addressStart!!.longitude, latitude, longitude,
                getCodeCityByLocation(addressStart!!.latitude, addressStart!!.longitude).toString(),
                getCodeCityByLocation(latitude, longitude).toString()
            )
        }

        // The route between start and destination is drawn on the main thread 700 ms after the
        // cost request.
        CoroutineScope(Dispatchers.Main).launch {
            delay(700)
            showRutStartAndFinal(addressStart!!.latitude,
                addressStart!!.longitude, latitude, longitude, addressOrigen, addressDestination)
        }
    }

    private fun configViewModel() {
        mainViewModel?.apply {
            // Each emission hides the progress indicator. A response with basico fills the fare
            // and service types, shows the card option, and stores the response both here and in
            // Aplicacion.respEstimaCost. A route is drawn only when it is non-empty. A null
            // response or a null basico switches to taximeter mode.
            cost?.observe(this@MainConfigRequestServiceActivity, Observer<ResponseEstimateCost?> {
                hideProgressCost()
                if (it?.basico != null) {
                    view_bottom_sheet_request_service.updateViewByEstCost(it)
                    view_bottom_sheet_request_service.showTypeService()
                    btnCreditCard.visibility = View.VISIBLE
                    this@MainConfigRequestServiceActivity.respCost = it
                    Aplicacion.respEstimaCost = it
                    view_bottom_sheet_request_service.showPromoCode()

                    it.route?.let { route -> if (route.isNotEmpty()) showRouteOriginDestination(route) }
                }else{
                    configServiceTaximetro()
                }
            })
        }
    }

    /**
     * Taximeter mode forces NORMAL, sets cost 0, hides card payment and clears detailsCost,
     * respCost, the global estimate and the tariff. Because of this, later cost resets do nothing
     * and serviceToCreate no longer sets a tarifa.
     */
    private fun configServiceTaximetro() {
        hideProgressCost()
        createService.setTypeService("NORMAL")
        view_bottom_sheet_request_service.hideTypeService()
        createService.costService(0)
        btnCreditCard.visibility = View.GONE

        view_bottom_sheet_request_service.textCostAndTitle("Taximetro", getString(R.string.cost_total))
        detailsCost = null
        respCost = null
        Aplicacion.respEstimaCost = null
        createService.setTarifa(null)
        view_bottom_sheet_request_service.hidePromoCode()
        view_bottom_sheet_request_service.showBtnCreateReservation()
    }

    private fun hideProgressCost() {
        view_bottom_sheet_request_service.hideProgressCost()
    }

    private var detailsCost: DetailsCost? = null
    /**
     * The builder always receives the full valorCalculado. The bond is subtracted only for
     * display, and the result never goes below 0. For example, 12000 with a 5000 bond shows 7000,
     * and with a 15000 bond shows 0 while the builder keeps 12000.
     */
    private fun showCostService(detailsCost: DetailsCost) {
        this.detailsCost = detailsCost
        var nuevoCosto = detailsCost.valorCalculado
        createService.costService(nuevoCosto)

        val bondValue = amountBond()
        if(bondValue != null && bondValue != 0){
            nuevoCosto -= bondValue
            if( nuevoCosto < 0) nuevoCosto = 0
        }

        titleCost()

        view_bottom_sheet_request_service.setTextCurrency(nuevoCosto.toString())
    }

    private fun titleCost() {
        // Cash prices are titled "aproximado". This calls serviceToCreate, so every title refresh
        // also copies locations and fare into the builder and logs it as JSON.
        if (serviceToCreate().getPaymenMethod() == methodCash) {
            view_bottom_sheet_request_service.textTitle(getString(R.string.cost_total) + " aproximado")
        } else {
            view_bottom_sheet_request_service.textTitle(getString(R.string.cost_total))
        }
    }

    fun closeBottomEnterDestination() {
        view_bottom_sheet_enter_destination.hideMenu()
        // btnLocation must not be null here.
        btnLocation!!.visibility = View.GONE
        btnOpenMenuBond?.visibility = View.GONE
    }

    fun closeBottomRequestService() {
        view_bottom_sheet_request_service.hideMenu()
    }
    protected fun showBottomRequestService() {
        view_bottom_sheet_request_service.showMenu()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch acts only on RESULT_OK, and each branch except the first needs non-null
        // data. The destination branch opens the request sheet only when a start address is known.
        if (requestCode == REQUEST_LOCATION_ADDRESS_FROM_LABEL && resultCode == RESULT_OK) {
            if (addressStart != null) {
                showBottomRequestService()
                closeBottomEnterDestination()
            }
        } else if (requestCode == VoucherActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data!!.hasExtra("numVoucher")) {
                // A missing or non-int numVoucher gives 0. That would mark no validated voucher,
                // yet VALE is still selected.
                val numVoucher = data.getIntExtra("numVoucher", 0)
                numVoucherEnable(numVoucher)
                paymentMethod(methodVale)
                createService.voucherNumber(numVoucher.toString())
                txtPaymentMethod(methodVale, numVoucher.toString())
                bottomSheetPaymentMethod.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else if (requestCode == ListCardActivitykt.REQUEST_CODE && resultCode == RESULT_OK) {
            // All three card extras must be present. The label becomes the franchise plus "**** "
            // and the last digits.
            if (data!!.hasExtra("lastDigits") && data.hasExtra("cardFranchise") && data.hasExtra("idCard")) {
                val lastDigits = data.getStringExtra("lastDigits")
                val cardFranchise = data.getStringExtra("cardFranchise")
                val idCard = data.getIntExtra("idCard", 0)
                paymentMethod(methodCard)
                createService.idCardSelected(idCard)
                txtPaymentMethod(cardFranchise!!, "**** $lastDigits")
                bottomSheetPaymentMethod.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else if (requestCode == CodePromoActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data!!.hasExtra(CodePromoActivity.EXTRA_CODE) && data.hasExtra(CodePromoActivity.EXTRA_AMOUNT)) {
                // The bond comes back as amount and code strings and is held by the request view.
                // The shown price is then recomputed so the bond is subtracted.
                view_bottom_sheet_request_service.showAmountBond(data.getStringExtra(CodePromoActivity.EXTRA_AMOUNT),
                    data.getStringExtra(CodePromoActivity.EXTRA_CODE))
                detailsCost?.let { showCostService(it) }
                eventFirebaseAnalytics("select_bond_with_destination")
            }
        } else if (requestCode == CodePromoActivity.REQUEST_CODE_WITHOUT_DESTINATION && resultCode == RESULT_OK) {
            if (data!!.hasExtra(CodePromoActivity.EXTRA_CODE) && data.hasExtra(CodePromoActivity.EXTRA_AMOUNT)) {
                view_bottom_sheet_request_service.showAmountBond(data.getStringExtra(CodePromoActivity.EXTRA_AMOUNT),
                    data.getStringExtra(CodePromoActivity.EXTRA_CODE))

                detailsCost?.let { showCostService(it) }
                eventFirebaseAnalytics("select_bond_not_destination")
                // After the bond is applied without a destination, the destination screen opens
                // with REQUEST_LOCATION_ADDRESS_FROM_LABEL, which the first branch handles.
                EnterAddressDestination.onStartActivityForResult(this@MainConfigRequestServiceActivity,REQUEST_LOCATION_ADDRESS_FROM_LABEL,"address_edit_destination")
            }
        }
    }

    /**
     * When serviceBd is set, the destination sheet is not shown automatically. The check is
     * repeated after 2000 ms, so a value assigned during the delay still keeps the sheet from
     * opening.
     */
    private fun showBottomSheet() {
        if( serviceBd != null){
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            delay(2000)
            if( serviceBd == null){
                view_bottom_sheet_enter_destination.showMenu()
            }
        }
    }

    /**
     * This reopens the destination sheet and clicks cash, which puts the payment back to cash and
     * hides the payment sheet.
     */
    fun showFirstBottomView() {
        CoroutineScope(Dispatchers.Main).launch {
            view_bottom_sheet_enter_destination.showMenu()
        }
        btnCash.callOnClick()
    }

    private fun txtPaymentMethod(method: String, info: String) {
        titleCost()
        view_bottom_sheet_request_service.setTextPaymentMethodAndIcon(method, info)
    }

    private fun numVoucherEnable(numVoucher: Int) {
        numVoucherValidate = numVoucher
    }

    protected fun clearVoucher() {
        numVoucherValidate = 0
    }

    private fun paymentMethod(paymentMethod: String) {
        createService.paymenMethod(paymentMethod)
    }

    private fun hasEmailToDigitalPay(): Boolean {
        // This returns true only when the logged-in user has a non-null email.
        return if( respLogin?.usuario?.email == null) false else true
    }

    private fun alertUserWithoutEmail() {
        // The positive button opens email selection. The negative button does nothing, so the
        // payment method stays unchanged.
        Alerts().showMessageAlertBackgroundBlueOrWhite("Para pagar tu viaje de forma digital,\n" +
                "debemos verificar tu correo","¿Lo validamos?",R.drawable.icon_check_email,this,object: BaseActivity.ButtonPositiveNegativeAlert{
            override fun positiveBtn() {SelectEmailActivity().startActivity(this@MainConfigRequestServiceActivity)}
            override fun negativeBtn() {}
        })
    }

    /**
     * A request with no destination uses taximeter pricing and clears the final location, the
     * destination text and the tariff from both the builder and this activity.
     */
    override fun requestServiceWithoutDestination() {
        showBottomRequestService()
        closeBottomEnterDestination()
        configServiceTaximetro()

        withoutAddressFinal()
        addressDestinationStr = null
        createService.locationFinal(null,null)
        createService.addressDestino(null)
        createService.setTarifa(null)
        view_bottom_sheet_request_service.hidePromoCode()
    }

    fun resetCodePromo(){
        view_bottom_sheet_request_service.removeBond()
    }

    fun alertBondCode() {
        view_bottom_sheet_request_service.alertIsNecesaryCreditCard()
    }

    /**
     * Bond state lives in the request view. hasBond checks only the code, and amountBond may
     * return null.
     */
    public fun hasBond():Boolean{
        return  view_bottom_sheet_request_service.getBondCode() != null
    }

    public fun amountBond():Int?{
        return  view_bottom_sheet_request_service.getBondAmount()
    }

    public fun bondValue():String?{
        return view_bottom_sheet_request_service.getBondCode()
    }

    fun resetPropina() {
        // This sets the builder's tip back to 0.0.
        createService.propina(0.0)
    }

    /*FUNCTION FOR RESERVATION BUSNESS*/
    fun configDefaultEditReservation(reservedService: Servicio) {
        // Editing a reservation starts from the stored pickup. It sets the reservation date in two
        // formats, one to display and one for the backend, and puts the request view into edit
        // mode.
        val latitud: Double = reservedService.latitud
        val longitud: Double = reservedService.longitud
        val direccionPrincipal = reservedService.direccionPrincipal
        setAddressStart(latitud, longitud, direccionPrincipal)
        showBottomRequestService()
        closeBottomEnterDestination()
        view_bottom_sheet_request_service.showProgressCost()
        val dateShowToReservation = TimeUtils.dateShowToReservation(reservedService.fechaReserva)
        val dateSendBackend = TimeUtils.dateToSendBackendReservation(reservedService.fechaReserva)
        view_bottom_sheet_request_service.setDateReservation(dateShowToReservation, dateSendBackend)
        view_bottom_sheet_request_service.enableEditReservation()

        // Only cash and voucher are replayed through their buttons, so any other method leaves the
        // current payment unchanged. For a voucher, numeroVale must parse as an Int. It is stored
        // first so the voucher button selects VALE instead of opening the voucher screen.
        if(reservedService.medioPago == PaymentMethod.CASH.value){
           btnCash.callOnClick()
        }else if(reservedService.medioPago == PaymentMethod.VOUCHER.value){
            numVoucherValidate = reservedService.numeroVale.toInt()
            btnVoucher.callOnClick()
        }

        val latitudDestino = reservedService.latitudDestino
        // With a stored destination, the route is shown in taximeter mode without a cost request.
        // Without one, the no-destination flow runs and the start location is then applied again.
        if (latitudDestino != null) {
            val latDestino = latitudDestino.toDouble()
            val longitudDestino = reservedService.longitudDestino
            val direccionDestino = reservedService.direccionDestino
            configReservationWithLocationDestination(latDestino,longitudDestino,direccionDestino)
        } else {
            requestServiceWithoutDestination()
            val latitud: Double = reservedService.latitud
            val longitud: Double = reservedService.longitud
            val direccionPrincipal = reservedService.direccionPrincipal
            editStartLocation(latitud, longitud,direccionPrincipal)
        }
    }

    /**
     * The final address is set and the screen switches to taximeter mode without requesting a
     * cost. The route from the start's first address line to the destination is drawn after 700
     * ms. addressStart must be set by then.
     */
    private fun configReservationWithLocationDestination(latDest: Double, lonDest:Double, address:String) {
        pointStartEndInMap = true
        setAddressFinal(latDest,lonDest,address)
        configServiceTaximetro()
        CoroutineScope(Dispatchers.Main).launch {
            delay(700)
            showRutStartAndFinal(addressStart!!.latitude,
                addressStart!!.longitude, latDest,lonDest, addressStart!!.getAddressLine(0), address)
        }
    }

    fun resetViewButtonsCreateService() {
        view_bottom_sheet_request_service.resetView()
    }


    /**
     * These are the payment values matched against the uppercased medioPago. TYPE_SERVICE_LUJO is
     * the label shown when LUJO replaces a cash selection.
     */
    companion object {
        const val methodCard = "TARJETA"
        const val methodCash = "EFECTIVO"
        private const val methodVale = "VALE"
        private const val TYPE_SERVICE_LUJO = "TC/Vale"
    }
}
