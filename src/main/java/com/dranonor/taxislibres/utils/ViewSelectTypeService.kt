/*
 * Shows three service tier buttons whose prices and visibility come from a cost estimate passed to
 * updateViewByEstCost. A tap records that button's tier in typeService, sends the matching
 * DetailsCost to onTypeServiceClick, and marks only that button as selected. On each new estimate,
 * updateViewByEstCost reads typeService to decide which tier to send again, falling back to basico
 * when the chosen tier is missing. respCost and typeService are shared between the tap handlers
 * and the update, so an estimate has to arrive before any tap.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost
import com.dranonor.taxislibres.tools.LogTaxisLibres

class ViewSelectTypeService : LinearLayout {
    /**
     * Receives the DetailsCost of the tier that was tapped or re-sent by updateViewByEstCost, so a
     * single update can fire it twice.
     */
    var onTypeServiceClick:  ((DetailsCost) -> Unit)? = null
    /**
     * Only updateViewByEstCost sets it. A tap before the first estimate throws
     * UninitializedPropertyAccessException, and the !! read throws if that tier is null.
     */
    lateinit var respCost: ResponseEstimateCost
    private val TAG = ViewSelectTypeService::class.java.simpleName
    /**
     * Starts empty and changes when a button is tapped, taking that button's own typeService
     * value, or to basico when an estimate lacks the selected tier.
     */
    var typeService: String = ""
        private set

    lateinit var btnBasico: ViewTypeService
    lateinit var btnPremium: ViewTypeService
    lateinit var btnLujo: ViewTypeService

    companion object {
        /**
         * updateViewByEstCost compares typeService against these values.
         */
        const val TYPE_BASICO = "NORMAL"
        const val TYPE_LUJO = "LUJO"
        const val TYPE_PREMIUM = "PREMIUM"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.types_service, this)
        btnBasico = findViewById(R.id.btn_basico)
        btnPremium = findViewById(R.id.btn_premium)
        btnLujo = findViewById(R.id.btn_lujo)

        // Each handler stores its tier, notifies the listener, and only then marks its own button
        // selected and the other two unselected.
        btnBasico.setOnClickListener {
            LogTaxisLibres.i(TAG, btnBasico.typeService)
            typeService = btnBasico.typeService
            onTypeServiceClick?.invoke(respCost.basico!!)
            btnBasico.selectedTypeService(true)
            btnPremium.selectedTypeService(false)
            btnLujo.selectedTypeService(false)
        }
        btnPremium.setOnClickListener {
            LogTaxisLibres.i(TAG, btnPremium.typeService)
            typeService = btnPremium.typeService
            onTypeServiceClick?.invoke(respCost.premium!!)
            btnBasico.selectedTypeService(false)
            btnPremium.selectedTypeService(true)
            btnLujo.selectedTypeService(false)
        }
        btnLujo.setOnClickListener {
            LogTaxisLibres.i(TAG, btnLujo.typeService)
            typeService = btnLujo.typeService
            onTypeServiceClick?.invoke(respCost.lujo!!)
            btnBasico.selectedTypeService(false)
            btnPremium.selectedTypeService(false)
            btnLujo.selectedTypeService(true)
        }

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun updateViewByEstCost(respCost: ResponseEstimateCost) {
        // Hiding all three first means any tier missing from the new estimate stays hidden.
        btnBasico.visibility = View.GONE
        btnLujo.visibility = View.GONE
        btnPremium.visibility = View.GONE
        this.respCost = respCost

        respCost.basico?.let {
            btnBasico.visibility = View.VISIBLE
            // Fires for basico whenever it is present. A selected lujo or premium then fires again
            // after it, so the listener ends on the selected tier. If that tier is missing, basico
            // becomes the selected tier and the listener ends on it.
            if (typeService == TYPE_LUJO && respCost.lujo == null || typeService == TYPE_PREMIUM && respCost.premium == null) {
                typeService = TYPE_BASICO
                btnBasico.selectedTypeService(true)
                btnPremium.selectedTypeService(false)
                btnLujo.selectedTypeService(false)
            }
            // While typeService is still empty, basico is sent even though no button is marked
            // selected. If basico is null, this whole block is skipped and no fallback takes
            // place.
            onTypeServiceClick?.invoke(respCost.basico!!)
            // valorCalculado is converted to a string and formatted as currency for the button
            // label.
            btnBasico.textCost(Tools().stringToCurrency(it.valorCalculado.toString()))
        }
        respCost.lujo?.let {
            btnLujo.visibility = View.VISIBLE
            if (typeService == TYPE_LUJO){
                onTypeServiceClick?.invoke(respCost.lujo!!)
            }
            btnLujo.textCost(Tools().stringToCurrency(it.valorCalculado.toString()))
        }
        respCost.premium?.let {
            btnPremium.visibility = View.VISIBLE
            if (typeService == TYPE_PREMIUM){
                onTypeServiceClick?.invoke(respCost.premium!!)
            }
            btnPremium.textCost(Tools().stringToCurrency(it.valorCalculado.toString()))
        }
    }


}
