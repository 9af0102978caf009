/*
 * A bottom sheet panel that inflates a layout of child views for service type, promo code, total
 * cost, payment method and request buttons, and stands between them and the host screen. Clicks in
 * the children are passed to nullable lambda properties the host sets, while data and visibility
 * calls are handed to the child found by id on each call. The sheet behavior is created on the
 * first showMenu, and its callback records drag offsets in hightPadding and reports the expanded
 * height through onChangeHight. Only the two-argument constructor, the one Android uses when
 * inflating from XML, inflates the layout and wires the forwarders.
 */
package com.dranonor.taxislibres.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost
import com.dranonor.taxislibres.utils.ViewButtonCreateService
import com.dranonor.taxislibres.utils.ViewPromoCode
import com.dranonor.taxislibres.utils.ViewSelectTypeService
import com.dranonor.taxislibres.utils.ViewSelectedPaymentMethod
import com.dranonor.taxislibres.utils.ViewTotalCost
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ViewBottomSheetRequestService : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // With this as the root, inflate attaches the layout as children and returns this, so view
        // ends up pointing at this object; configBottomSheet depends on that when it casts view to
        // ViewBottomSheetRequestService.
        view = inflate(context, R.layout.view_bottom_sheet_request_service, this)
        // The wiring calls must run after inflation because each one looks up a child by id;
        // typeServiceSelected also hides the type selector from the start.
        typeServiceSelected()
        actionResetCost()
        actionDetailsCost()
        actionChangePaymentMethod()
        actionRequestService()
    }

    /**
     * Holds the root used for the sheet behavior and for the height reported on expansion;
     * replacing it through setView changes both.
     */
    private var view : View? = null

    fun getView(): View? {
        return view
    }

    fun setView(view: View?) {
        this.view = view
    }

    /**
     * Stays null until showMenu first runs, so hideMenu does nothing and getState reports
     * STATE_HIDDEN before then.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    /**
     * Creates the behavior only once and reuses it afterwards; BottomSheetBehavior.from throws
     * IllegalArgumentException unless the view's parent is a CoordinatorLayout with a bottom sheet
     * behavior set on it.
     */
    private fun configBottomSheet(){
        if(bottomSheetBehavior==null){
            bottomSheetBehavior = BottomSheetBehavior.from(view as ViewBottomSheetRequestService)
            bottomSheetBehavior?.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    fun showMenu(){
        configBottomSheet()
        // Turning off hideable before expanding stops the user from swiping the sheet away while
        // it is shown.
        bottomSheetBehavior?.isHideable = false
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hideMenu() {
        // Hideable must be true first, because the behavior only moves to STATE_HIDDEN when hiding
        // is allowed.
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun getState():Int{
        return bottomSheetBehavior?.state ?: BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * While the user drags, this holds slideOffset times the sheet height; for example, an offset
     * of 0.5 on a 600 px sheet stores 300. The host can also set it directly.
     */
    private var hightPadding = 0F

    fun getHightPadding(): Float {
        return hightPadding
    }

    fun setHightPadding(hightPadding: Float) {
        this.hightPadding = hightPadding
    }

    private val mBottomSheetBehaviorCallback =  object :BottomSheetBehavior.BottomSheetCallback(){

        // Keeps the last state so onSlide records offsets only during a user drag and not while
        // the sheet settles; the parameter of the same name in onStateChanged hides it, which is
        // why this is used.
        var newState = 0
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            this.newState = newState
            if(newState == BottomSheetBehavior.STATE_EXPANDED){
                // Reports the full height of view as a Float on each move to expanded; this needs
                // view to be non-null. Turning hideable off again undoes an earlier hideMenu once
                // the sheet is open.
                onChangeHight?.invoke(1F * view!!.height)
                bottomSheetBehavior?.isHideable = false
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            if(newState== BottomSheetBehavior.STATE_DRAGGING) {
                hightPadding = slideOffset * bottomSheet.height
            }
        }

    }

    /**
     * Called only from the expanded transition in the callback, never from onSlide.
     */
    private var onChangeHight:((Float) -> Unit?)?= null

    fun getOnChangeHight(): ((Float) -> Unit?)? {
        return onChangeHight
    }

    fun setOnChangeHight(onChangeHight: ((Float) -> Unit)?) {
        this.onChangeHight = onChangeHight
    }

    private var onTypeServiceClick:((DetailsCost) -> Unit?)?= null

    fun getOnTypeServiceClick(): ((DetailsCost) -> Unit?)? {
        return onTypeServiceClick
    }

    fun setOnTypeServiceClick(onTypeServiceClick: ((DetailsCost) -> Unit)?) {
        this.onTypeServiceClick = onTypeServiceClick
    }

    /**
     * Replaces the selector's listener with a forwarder that reads onTypeServiceClick at click
     * time, so the host may set its lambda later. The selector then starts hidden until
     * showTypeService is called.
     */
    fun typeServiceSelected(){
        findViewById<ViewSelectTypeService>(R.id.types_service).onTypeServiceClick = {detailsCost->
            onTypeServiceClick?.invoke(detailsCost)
        }
        hideTypeService()
    }

    private var actionResetCost:(() -> Unit?)?= null

    fun getActionResetCost(): (() -> Unit?)? {
        return actionResetCost
    }

    fun setActionResetCost(actionResetCost: (() -> Unit?)?) {
        this.actionResetCost = actionResetCost
    }

    /**
     * Uses the same pattern: a reset request from the promo code view reaches whatever
     * actionResetCost holds when it fires, and does nothing while that is null.
     */
    fun actionResetCost(){
        findViewById<ViewPromoCode>(R.id.view_promo_code).actionResetCost = {
            actionResetCost?.invoke()
        }
    }

    private var onClickSeeDetails:(() -> Unit?)?= null

    fun getOnClickSeeDetails(): (() -> Unit?)? {
        return onClickSeeDetails
    }

    fun setOnClickSeeDetails(onClickSeeDetails: (() -> Unit)?) {
        this.onClickSeeDetails = onClickSeeDetails
    }

    /**
     * Forwards the total-cost view's see-details click to the host lambda, which it reads when the
     * click happens.
     */
    fun actionDetailsCost(){
        findViewById<ViewTotalCost>(R.id.view_total_cost).onClickSeeDetails = {
            onClickSeeDetails?.invoke()
        }
    }

    private var onClickChangePaymentMethod:(() -> Unit?)?= null

    fun getOnClickChangePaymentMethod(): (() -> Unit?)? {
        return onClickChangePaymentMethod
    }

    fun setOnClickChangePaymentMethod(onClickChangePaymentMethod: (() -> Unit?)?) {
        this.onClickChangePaymentMethod = onClickChangePaymentMethod
    }

    /**
     * Forwards the payment-method view's change click to the host lambda, which it reads when the
     * click happens.
     */
    fun actionChangePaymentMethod(){
        findViewById<ViewSelectedPaymentMethod>(R.id.view_selected_paymet_method)
                .onClickChangePaymentMethod = {
                    onClickChangePaymentMethod?.invoke()
                }
    }

    /**
     * Passes every argument unchanged to the total-cost view, which builds the cost details from
     * them.
     */
    fun actionStartDetails(tip:Double, costDetails: DetailsCost?, typeService:String,
                           paymentMethod:String, hasBond:Boolean, amountBond:Int?){
        findViewById<ViewTotalCost>(R.id.view_total_cost).action(tip,costDetails,typeService,paymentMethod,
                hasBond,amountBond)
    }

    private var onClickRequestService:(() -> Unit?)?= null

    fun getOnClickRequestService(): (() -> Unit?)? {
        return onClickRequestService
    }

    fun setOnClickRequestService(onClickRequestService: (() -> Unit?)?) {
        this.onClickRequestService = onClickRequestService
    }

    private var onClickEditReservation:(() -> Unit?)?=null

    fun getOnClickEditReservation(): (() -> Unit?)? {
        return onClickEditReservation
    }

    fun setOnClickEditReservation(onClickEditReservation: (() -> Unit?)?) {
        this.onClickEditReservation = onClickEditReservation
    }

    private var onClickCreateReservation:(() -> Unit?)?= null

    fun getOnClickCreateReservation(): (() -> Unit?)? {
        return onClickCreateReservation
    }

    fun setOnClickCreateReservation(onClickCreateReservation: (() -> Unit?)?) {
        this.onClickCreateReservation = onClickCreateReservation
    }

    /**
     * Looks up the same button view three times and wires its request, create-reservation and
     * edit-reservation clicks, each to the matching host lambda read at click time.
     */
    fun actionRequestService(){
        findViewById<ViewButtonCreateService>(R.id.view_buttons_request)
                .onClickRequestService = {
                    onClickRequestService?.invoke()
                }

        findViewById<ViewButtonCreateService>(R.id.view_buttons_request)
                .onClickCreateReservation = {
                    onClickCreateReservation?.invoke()
                }

        findViewById<ViewButtonCreateService>(R.id.view_buttons_request)
                .onClickEditReservation = {
                    onClickEditReservation?.invoke()
                }

    }

    /**
     * Returns whatever service type the selector currently holds.
     */
    fun getTypeService(): String {
        return  findViewById<ViewSelectTypeService>(R.id.types_service).typeService
    }

    fun hideTypeService(){
        findViewById<ViewSelectTypeService>(R.id.types_service)
                .visibility = View.GONE
    }

    fun showTypeService(){
        findViewById<ViewSelectTypeService>(R.id.types_service)
                .visibility = View.VISIBLE
    }

    fun hidePromoCode(){
        findViewById<ViewPromoCode>(R.id.view_promo_code)
                .hideBtnBond()
    }

    fun showPromoCode(){
        findViewById<ViewPromoCode>(R.id.view_promo_code)
                .showBtnBond()
    }

    fun showAmountBond(amount: String, bondCode: String){
        findViewById<ViewPromoCode>(R.id.view_promo_code)
                .showAmountBond(amount, bondCode)
    }

    fun removeBond(){
        findViewById<ViewPromoCode>(R.id.view_promo_code)
                .removeBond()
    }

    fun alertIsNecesaryCreditCard() {
        findViewById<ViewPromoCode>(R.id.view_promo_code)
                .alertIsNecesaryCreditCard()

    }

    /**
     * The returned code can be null, so callers must check it before use.
     */
    fun getBondCode(): String? {
        return findViewById<ViewPromoCode>(R.id.view_promo_code)
                .bondCode
    }

    /**
     * Returns the bond amount as the promo code view holds it.
     */
    fun getBondAmount(): Int {
        return findViewById<ViewPromoCode>(R.id.view_promo_code)
                .bondAmount
    }

    fun updateViewByEstCost(respCost: ResponseEstimateCost){
        findViewById<ViewSelectTypeService>(R.id.types_service).updateViewByEstCost(respCost)
    }

    fun showProgressCost(){
        findViewById<ViewTotalCost>(R.id.view_total_cost).showProgressCost()
    }

    /**
     * Sets the cost text and then the title on the same total-cost view, looking it up once for
     * each.
     */
    fun textCostAndTitle(txtCost:String, txtTitle:String){
        findViewById<ViewTotalCost>(R.id.view_total_cost).setText(txtCost)
        findViewById<ViewTotalCost>(R.id.view_total_cost).setTitle(txtTitle)
    }

    fun hideProgressCost(){
        findViewById<ViewTotalCost>(R.id.view_total_cost).hideProgressCost()
    }

    fun setTextCurrency(txtCurrency:String){
        findViewById<ViewTotalCost>(R.id.view_total_cost).setTextCurrency(txtCurrency)
    }

    fun textTitle(title: String){
        findViewById<ViewTotalCost>(R.id.view_total_cost).setTitle(title)
    }

    fun setNamePaymentMethod(info:String){
        findViewById<ViewSelectedPaymentMethod>(R.id.view_selected_paymet_method)
                .setNamePaymentMethod(info)
    }

    fun setTextPaymentMethodAndIcon(method:String, info:String){
        findViewById<ViewSelectedPaymentMethod>(R.id.view_selected_paymet_method)
                .setTextPaymentMethodAndIcon(method,info)
    }

    /**
     * Resets the button view to its default state; the host calls the show, hide and enable
     * methods below to change it afterwards.
     */
    fun resetView(){
        findViewById<ViewButtonCreateService>(R.id.view_buttons_request).resetView()
    }

    fun showBtnCreateReservation(){
        findViewById<ViewButtonCreateService>(R.id.view_buttons_request).showBtnCreateReservation()
    }

    fun setDateReservation(dateShow:String, dateBack:String){
        findViewById<ViewButtonCreateService>(R.id.view_buttons_request).setDateReservation(dateShow, dateBack)

    }

    fun enableEditReservation(){
        findViewById<ViewButtonCreateService>(R.id.view_buttons_request).enableEditReservation()
    }

    /**
     * Returns the reservation date the button view holds for sending, which can be null.
     */
    fun dateSend():String?{
        return findViewById<ViewButtonCreateService>(R.id.view_buttons_request).dateSend()
    }

    fun hideBtnCreateReservation(){
        findViewById<ViewButtonCreateService>(R.id.view_buttons_request).hideBtnCreateReservation()
    }

}
