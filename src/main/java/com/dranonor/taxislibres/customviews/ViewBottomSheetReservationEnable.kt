/*
 * Shows a reservation's date, state, payment method, service type and cost in a bottom sheet, and
 * reports cancel and expand events to the host through nullable callbacks. Only the two-argument
 * constructor inflates the layout and binds the child views, which showInformation then fills from
 * a Servicio. The BottomSheetBehavior is created lazily on the first showMenu, and its callback
 * records the slide offset while the sheet is settling, then passes it to onChangeHight once the
 * sheet is expanded. Cancelling goes through a confirmation alert, and only its positive button
 * invokes onClickCancelReservation.
 */
package com.dranonor.taxislibres.customviews

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.reservation.reservationlist.StateReservation
import com.dranonor.taxislibres.taximetro.TaximetroActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Alerts
import com.dranonor.taxislibres.utils.OneOnClickListener
import com.dranonor.taxislibres.utils.ViewCellPaymentMethod
import com.dranonor.taxislibres.utils.ViewCellTypeService
import com.dranonor.taxislibres.utils.ViewMessageReservationState
import com.dranonor.taxislibres.utils.ViewTotalCostReservation
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ViewBottomSheetReservationEnable : LinearLayout {

    private val TAG = ViewBottomSheetReservationEnable::class.java.simpleName

    lateinit var viewMessageReservationState: ViewMessageReservationState
    lateinit var viewCellPaymentMethod: ViewCellPaymentMethod
    lateinit var viewCellTypeService: ViewCellTypeService

    /**
     * Root returned by inflate; because the layout is inflated into this view, the value is this
     * view itself, which is why configButtonSheet can cast it.
     */
    var view: View?=null

    var onClickCancelReservation: (() -> Unit)? = null
    var onClickOpenActivityTaximetro: (() -> Unit)? = null

    var onChangeHight: ((Float) -> Unit)? = null
    /**
     * Sheet height times slide offset, captured while settling; for example, a 600 px sheet at
     * offset 0.5 stores 300f, which onChangeHight receives on expand.
     */
    var hightPadding: Float = 0f
    var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null


    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        view = LinearLayout.inflate(context, R.layout.view_bottom_sheet_reservation_enable, this)

        viewMessageReservationState = findViewById(R.id.view_state_and_date)
        viewCellPaymentMethod = findViewById(R.id.view_payment_method)
        viewCellTypeService = findViewById(R.id.view_type_service)

        // Tapping cancel only opens the confirmation alert; the cancel callback fires later from
        // that alert's positive button.
        findViewById<ViewButtonCancelReservation>(R.id.btn_cancel_reservation).setOnClickListener(object : OneOnClickListener() {
            override fun onClick() {
                alertConfirmCancelReservation()
            }
        })

        findViewById<ViewTotalCostReservation>(R.id.view_total_cost).onClickSeeDetails = {
            TaximetroActivity.onStartActivity(context as Activity,"No hay datos")
        }
    }

    /**
     * Builds the behavior once, and later showMenu calls reuse it. BottomSheetBehavior.from throws
     * if this view's layout params carry no BottomSheetBehavior. A peek height of 0 makes the
     * collapsed state show nothing.
     */
    private fun configButtonSheet() {
        if (bottomSheetBehavior == null) {
            bottomSheetBehavior = BottomSheetBehavior.from(view as ViewBottomSheetReservationEnable)
            bottomSheetBehavior?.peekHeight = 0
            bottomSheetBehavior?.setBottomSheetCallback(mBottomSheetRequestCallBack)
        }
    }

    /**
     * Although declared after configButtonSheet, this is initialized during construction, before
     * any showMenu call can use it.
     */
    private val mBottomSheetRequestCallBack = object : BottomSheetBehavior.BottomSheetCallback() {
        // Last state reported by onStateChanged, kept so onSlide can tell whether the sheet is
        // settling.
        var newState = 0
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            val height = bottomSheet.height
            val offsetPadding = height.times(slideOffset)

            LogTaxisLibres.i(TAG,"onSlide height: "+height)
            LogTaxisLibres.i(TAG,"mBottomSheetRequestCallBack onSlide: $slideOffset $offsetPadding")
            LogTaxisLibres.i(TAG,"state: "+newState)
            // Only the settling phase updates hightPadding; slides in any other state leave it
            // unchanged.
            when (newState) {
                BottomSheetBehavior.STATE_SETTLING -> {
                    LogTaxisLibres.i(TAG,"onSlide STATE_SETTLING")
                    hightPadding =offsetPadding
                }
            }
        }

        override fun onStateChanged(bottomSheet: View, state: Int) {
            LogTaxisLibres.i(TAG,"onStateChanged STATE "+state)
            newState = state
            when (state) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    LogTaxisLibres.i(TAG, "mBottomSheetRequestCallBack STATE_EXPANDED isConfigPadding onStateChanged $hightPadding")
                    // The host receives the padding recorded during the last settle; if the sheet
                    // never settled, this is still 0f.
                    onChangeHight?.invoke(hightPadding)
                    bottomSheetBehavior?.isHideable = false
                }
            }
        }
    }

    /**
     * Turns hideable off before expanding, so the shown sheet cannot be swiped away.
     */
    fun showMenu() {
        configButtonSheet()
        bottomSheetBehavior?.isHideable = false
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Hideable must be on for STATE_HIDDEN to apply. Before the first showMenu the behavior is
     * null, so this call does nothing.
     */
    fun hideMenu() {
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun showInformation(servicio: Servicio){
        viewMessageReservationState.setDate(servicio.fechaReserva)
        viewCellPaymentMethod.setPaymentMethod(servicio.medioPago)
        viewCellTypeService.setTypeService(servicio.tipoServicio)
        // A null or 0.0 cost shows a fixed label instead of a currency amount.
        if (servicio.costo!=null&&servicio.costo!=0.0) findViewById<ViewTotalCostReservation>(R.id.view_total_cost).setTextCurrency(servicio.costo.toString())
        else findViewById<ViewTotalCostReservation>(R.id.view_total_cost).setText("Taximetro")


        // States other than active or on-assignment leave the state message and calendar as they
        // were.
        if(servicio.estadoReserva == StateReservation.ACTIVE.value){
            viewMessageReservationState.showCalendar()
            viewMessageReservationState.setState("Reserva activa")
        }else if(servicio.estadoReserva == StateReservation.ON_ASSIGNMEN.value){
            viewMessageReservationState.hideCalendar()
            viewMessageReservationState.setState("Buscando un taxi")
        }
    }

    /**
     * Shows the message with an invalid-bond icon and no second line; this needs the view's
     * context to be an Activity.
     */
    fun showAlertMessage(message:String){
        Alerts().showMessageAlertBackgroundBlueOrWhite(message,
            null,R.drawable.icon_bond_invalid,context as Activity)
    }

    private fun alertConfirmCancelReservation(){
        Alerts().showMessageAlertBackgroundBlueOrWhite("¿Estás seguro que quieres\ncancelar la reserva?","Si la cancelas, no podrás\nreservar en las siguientes 24 horas",R.drawable.icon_cancel_reservation,context as Activity,object:BaseActivity.ButtonPositiveNegativeAlert{
            override fun positiveBtn() {
                onClickCancelReservation?.invoke()
            }

            override fun negativeBtn() {

            }
        })
    }

}
