/*
 * Builds a fare breakdown screen from the intent extras that startActivity puts in: a fare-type
 * fragment picked by "typeService", currency-formatted amounts from a serialized DetailsCost plus
 * the tip, and a payment-method label, icon and notes. onCreate inflates the layout first and then
 * calls showRateFragment, showDetailCost and showPaymentMethod, which all read the activity's
 * intent. The extra keys are plain strings shared between startActivity and these readers, so
 * renaming one on either side breaks the screen.
 */
package com.dranonor.taxislibres.descripcionTarifa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.PaymentMethod
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Tools

import kotlinx.android.synthetic.main.activity_detail_cost.*

class DetailCostActivity : BaseActivity() {

    // Log tag used by every log line in this activity.
    private var TAG: String = DetailCostActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the show* calls, because they reach the views through synthetic
        // properties that resolve against this inflated layout.
        setContentView(R.layout.activity_detail_cost)
        makeStatusBarTransparent(this)
        showRateFragment()
        showDetailCost()
        showPaymentMethod()
        btn_back_tarifa.setOnClickListener {
            super.onBackPressed()
        }
        eventFirebaseAnalytics("menu_cost_details")
    }

    fun showDetailCost() {

        // Without a "detailsCost" extra nothing here runs, and every amount view keeps its layout
        // default.
        if (intent.hasExtra("detailsCost")) {
            LogTaxisLibres.i(TAG, "hay:${intent.hasExtra("detailsCost")}")
            val extras = intent.extras
            if (extras != null) {
                // getDouble yields 0.0 when "propina" is absent, so a missing tip adds nothing to
                // the total.
                val propina = extras.getDouble("propina")
                LogTaxisLibres.i(TAG, "llega Propina:$propina")
                // The cast throws if the extra holds something other than a DetailsCost.
                val detailsCost = extras.getSerializable("detailsCost") as DetailsCost
                val valorLimpio: String? = Tools().stringToCurrency(detailsCost.valorSinRecargos.toString())
                val recNoc: String? = Tools().stringToCurrency(detailsCost.recNoc.toString())
                val recFes: String? = Tools().stringToCurrency(detailsCost.recFes.toString())
                val recDom: String? = Tools().stringToCurrency(detailsCost.recDom.toString())
                val recAeropuerto: String? = Tools().stringToCurrency(detailsCost.recAeropuerto.toString())
                val recPuertaAPuerta: String? = Tools().stringToCurrency(detailsCost.recPuertaPuerta.toString())
                // The total shown is the calculated value plus the tip, for example 20000 + 2000 =
                // 22000.
                val valorFinal: Double? = detailsCost.valorCalculado + propina
                val valorFinalFinal: String? = Tools().stringToCurrency(valorFinal.toString())

                // Only one surcharge line is shown: festive if non-zero, otherwise night, and
                // Sunday overrides both below. For example, recNoc 1000, recFes 0 and recDom 2000
                // shows 2000.
                var recarga = if (detailsCost.recFes != 0) {
                    recFes
                } else {
                    recNoc
                }

                if (detailsCost.recDom != 0) {
                    recarga = recDom
                }

                txt_valor_servicio_detalle.text = valorLimpio
                txt_valor_propina_detalle.text = Tools().stringToCurrency(propina.toString())
                txt_valor_nocturno_detalle.text = recarga
                txt_valor_aeropuerto_detalle.text = recAeropuerto
                txt_valor_puerta_detalle.text = recPuertaAPuerta
                txt_valor_total_detalle.text = valorFinalFinal

                // The bond row is hidden by default and shown only when bondCode is non-zero.
                container_bond.visibility = View.GONE

                if (detailsCost.bondCode != 0) {

                    container_bond.visibility = View.VISIBLE

                    txt_valor_bond.text = "- ${Tools().stringToCurrency(detailsCost.bondCode.toString())}"
                    // Subtracts the bond from the tip-inclusive total and floors the result at
                    // zero, so 22000 - 30000 displays 0.0 rather than a negative amount.
                    val valorFinalFinalBond: Double? = valorFinal!! - detailsCost.bondCode
                    val valorRespaldoBono = if (valorFinalFinalBond!! < 0) {
                        0.0
                    } else {
                        valorFinalFinalBond
                    }

                    txt_valor_total_detalle.text = Tools().stringToCurrency(valorRespaldoBono.toString())
                }

                val paymentMethod = extras.getString("paymentMethod")
                if (paymentMethod != null) {

                    // The approximate-value note is shown only for cash payments. When there is no
                    // "paymentMethod" extra, it keeps its layout visibility.
                    txt_aprox.visibility = View.GONE

                    if(paymentMethod == PaymentMethod.CASH.value){
                        txt_aprox.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    // Swaps the fare-type fragment into fragment_tipo_servicio only when a "typeService" extra
    // exists. NORMAL, PREMIUM and LUJO each map to a fragment, and any other value, including
    // null, falls back to the basic one.
    fun showRateFragment() {

        LogTaxisLibres.i(TAG, "typeService:${intent.hasExtra("typeService")}")
        if (intent.hasExtra("typeService")) {

            val type = intent.getStringExtra("typeService")

            LogTaxisLibres.i(TAG, "type:$type")

            val tarifaBasico: Fragment? = TarifaBasicoFragment()
            val tarifaPremium: Fragment? = TarifaPremiumFragment()
            val tarifaLujo: Fragment? = TarifaLujoFragment()

            val transaction = supportFragmentManager.beginTransaction()

            when (type) {
                "NORMAL" -> {
                    LogTaxisLibres.i(TAG, "Normal")
                    transaction.replace(R.id.fragment_tipo_servicio, tarifaBasico!!)
                    transaction.commit()
                }
                "PREMIUM" -> {
                    LogTaxisLibres.i(TAG, "Premium")
                    transaction.replace(R.id.fragment_tipo_servicio, tarifaPremium!!)
                    transaction.commit()
                }
                "LUJO" -> {
                    LogTaxisLibres.i(TAG, "Lujo")
                    transaction.replace(R.id.fragment_tipo_servicio, tarifaLujo!!)
                    transaction.commit()
                }
                else -> {
                    LogTaxisLibres.i(TAG, "Normal")
                    transaction.replace(R.id.fragment_tipo_servicio, tarifaBasico!!)
                    transaction.commit()
                }
            }
        }
    }

    // Reads the extra without a presence check. A missing or unrecognised value lands in the else
    // branch and is shown as cash.
    fun showPaymentMethod() {
        val paymetMenthod = intent.getStringExtra("paymentMethod")
        when (paymetMenthod) {
            "TARJETA" -> {
                LogTaxisLibres.i(TAG, "Tarjeta Credito")
                txt_forma_pago.text = getString(R.string.tarjeta)
                img_paymet_method.setImageResource(R.drawable.icon_card)
                // The dynamic clarification text is hidden only for card payments and shown for
                // voucher and cash.
                txt_dinamic_clarification.visibility = View.GONE
            }
            "VALE" -> {
                LogTaxisLibres.i(TAG, "VALE")
                txt_forma_pago.text = getString(R.string.vale_digital)
                img_paymet_method.setImageResource(R.drawable.icon_voucher)
                txt_dinamic_clarification.visibility = View.VISIBLE
            }
            else -> {
                LogTaxisLibres.i(TAG, "Efectivo")
                txt_forma_pago.text = getString(R.string.cash)
                img_paymet_method.setImageResource(R.drawable.icon_cash)
                txt_dinamic_clarification.visibility = View.VISIBLE
            }
        }
    }

    // Packs the tip, cost details, service type and payment method under the exact keys that the
    // readers above expect, then starts this screen from the given activity.
    fun startActivity(activity: Activity, propina: Double, detailCost: DetailsCost, typeService: String, paymentMethod: String){

        val intent = Intent(activity, DetailCostActivity::class.java)
        intent.putExtra("propina", propina)
        intent.putExtra("detailsCost", detailCost)
        intent.putExtra("typeService", typeService)
        intent.putExtra("paymentMethod", paymentMethod)
        activity.startActivity(intent)
    }
}
