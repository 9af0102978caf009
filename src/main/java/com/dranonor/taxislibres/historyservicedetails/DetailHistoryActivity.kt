/*
 * Shows the details of one past taxi service. onCreate zeroes the cost breakdown, hides the
 * details container and calls configViewModel, which observes ServiceDetailsViewModel and then
 * asks it for the service whose id came in the "idService" extra. When a ResponseServiceDetails
 * arrives, the observer stores it, shows the container and passes its fields to
 * showServiceDetails. That method fills the texts, the total, the payment icon and status, and the
 * breakdown, taking it from a cached DetailsCost through showDetailsCost when Aplicacion has one.
 * The driver photo is loaded with Picasso and drawn as a circle by MyTransform.
 */
package com.dranonor.taxislibres.historyservicedetails

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.PaymentMethod
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.modelkt.DetailsCost
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.psqtracking.createpqs.IncidenceSelectionActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Tools
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import kotlinx.android.synthetic.main.activity_detail_history.*

class DetailHistoryActivity : BaseActivity() {

    // Set only inside the view-model observer, and later handed to IncidenceSelectionActivity by
    // the report button.
    lateinit var responseServiceDetails: ResponseServiceDetails
    private var TAG = DetailHistoryActivity::class.java.simpleName
    private var viewModel: ServiceDetailsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_history)

        makeStatusBarTransparent(this)

        // Puts a zero amount in every breakdown field. Paths that fill only some fields, such as
        // the else branch in showServiceDetails, leave the rest showing zero.
        resetView()

        this.btn_back_detailh.setOnClickListener {
            super.onBackPressed() }
        eventFirebaseAnalytics("menu_service_details")

        // The container stays hidden until the observer gets a response. If no response arrives,
        // the screen shows only its header.
        hideDetailsForm()
        configViewModel()

        this.btn_want_report.setOnClickListener {
            IncidenceSelectionActivity.startActivity(this, responseServiceDetails)
        }
    }

    private fun configViewModel() {
        viewModel = ViewModelProviders.of(this)[ServiceDetailsViewModel::class.java]

        // The observer is registered before getServiceById is called, so the observer receives the
        // result of that request. The `!!` on each field means a response missing the date, id,
        // origin, driver, plate, payment method or cost throws instead of being displayed.
        viewModel!!.serviceDetails()?.observe(this, Observer {

            LogTaxisLibres.i(TAG, "Observer viewmodel $it")
            responseServiceDetails = it
            showDetailsForm()

            // The date renders like "monday 05 march 2024 / 14:30" before capitalize makes only
            // the first letter upper case. A missing car id becomes an empty string, so the plate
            // line reads "ABC123 - ".
            showServiceDetails(
                date_str = DateFormat.format("EEEE dd MMMM yyyy / HH:mm", it.fecha!!).toString()
                    .capitalize(),
                idService = it.id!!,
                addressFrom = it.direccionPrincipal!!,
                addressTo = it.direccionDestino,
                nameDriver = it.nombreConductorAsignado!!,
                platCar = it.placaAutomovilAsignado!!,
                markCar = it.automovilAsignadoId ?: "",
                medioPago = it.medioPago!!,
                propina = it.propina,
                costo = it.costo!!,
                photoDriver = "foto conductor pendiente",
                idVoucher = it.numeroVale,
                cardResult = it.pago?.pagado,
                cardProcessing = it.pago?.procesado
            )
        })

        // Without the extra, no request is made, so the observer never fires and the details form
        // stays hidden.
        if (!intent.hasExtra("idService")) {
            LogTaxisLibres.w(TAG, "Extra idService not found")
            return
        }

        val data = intent.extras
        data?.let {
            val idService = it.getString("idService")
            viewModel!!.getServiceById(idService!!)
        }
    }

    private fun hideDetailsForm() {
        container_details_service.visibility = LinearLayout.GONE
    }

    private fun showDetailsForm() {
        container_details_service.visibility = LinearLayout.VISIBLE
    }

    private fun showServiceDetails(
        date_str: String,
        idService: Int,
        addressFrom: String,
        addressTo: String?,
        nameDriver: String?,
        platCar: String,
        markCar: String,
        medioPago: String,
        propina: Int?,
        costo: Int,
        photoDriver: String,
        idVoucher: String?,
        cardResult: Boolean?,
        cardProcessing: Boolean?
    ) {

        // Normalises the method, for example "EFECTIVO" to "Efectivo". The `when` below
        // upper-cases it again to compare with PaymentMethod values.
        val medioPago_str = medioPago.toLowerCase().capitalize()

        date_service_h.text = date_str
        id_servicio.text = "ID servicio: $idService"
        origin_detail.text = addressFrom.toLowerCase().capitalize()

        // When there is no destination, the view keeps whatever text the layout gives it.
        if (addressTo != null) {
            destiny_detail.text = addressTo.toLowerCase().capitalize()
        }

        // Capitalises each space-separated word, for example "JUAN PEREZ" becomes "Juan Perez". A
        // null name leaves the view's text null.
        name_driver.text = nameDriver?.toLowerCase()?.split(" ")?.joinToString(" ") { elm -> elm.capitalize() }
        plate_brand.text = "$platCar - $markCar"
        pay_method.text = medioPago_str

        // A missing tip counts as no tip. With costo 15000 and propina 2000, the total shown is
        // stringToCurrency("17000").
        val costTotal = if (propina != null)
            costo + propina
        else
            costo

        total_service.text = Tools().stringToCurrency("$costTotal")

        showPhotoDriver(img_photo_history, photoDriver)

        // Both views start hidden and are then made visible by either branch below. The arrow
        // therefore ends up visible in both cases, which enables the toggle.
        img_green_arrow.visibility = View.GONE
        container_details.visibility = View.GONE

        // With cached surcharges, the full breakdown is filled. Otherwise only the base cost and
        // tip are filled, and the surcharge fields keep the zeros from resetView.
        if (Aplicacion.getDetailsCostByService(idService = "$idService") != null) {

            img_green_arrow.visibility = View.VISIBLE
            Aplicacion.getDetailsCostByService(idService = "$idService")?.let {

                showDetailsCost(it, propina?.toDouble() ?: 0.0)
            }
        } else {
            img_green_arrow.visibility = View.VISIBLE
            txt_valor_propina_detalle.text = Tools().stringToCurrency("${propina?.toDouble() ?: 0.0}")
            txt_valor_servicio_detalle.text = Tools().stringToCurrency("$costo")
        }

        // Each tap swaps the container between shown and hidden and switches the arrow icon to
        // match. Taps do nothing while the arrow is hidden.
        btn_cost_total.setOnClickListener {
            if (img_green_arrow.visibility == View.VISIBLE)
                if (container_details.visibility == View.VISIBLE) {
                    img_green_arrow.setImageResource(R.drawable.icon_green_rigth_arrow)
                    container_details.visibility = View.GONE
                }
                else {
                    img_green_arrow.setImageResource(R.drawable.icon_green_up_arrow)
                    container_details.visibility = View.VISIBLE
                }
            }

        // The "approximate" label appears only for cash. A method that matches none of the three
        // values leaves the icon unchanged and the label hidden.
        txt_aprox.visibility = View.GONE
        when {
            medioPago_str.toUpperCase() == PaymentMethod.CASH.value -> {
                icon_payment_method.setImageResource(R.drawable.icon_cash)
                txt_aprox.visibility = View.VISIBLE
            }
            medioPago_str.toUpperCase() == PaymentMethod.CARD.value -> {
                icon_payment_method.setImageResource(R.drawable.icon_card)
                // The approved or rejected text is written first. The processing check then runs
                // and, when processing is false, overwrites it with "Pago en proceso".
                cardResult?.let {
                    if (it)
                        pay_method.text = "$medioPago_str - Pago Aprobado"
                    else
                        pay_method.text = "$medioPago_str - Pago Rechazado"
                }

                cardProcessing?.let {
                    if (!it)
                        pay_method.text = "$medioPago_str - Pago en proceso"
                }
            }
            medioPago_str.toUpperCase() == PaymentMethod.VOUCHER.value -> {
                icon_payment_method.setImageResource(R.drawable.icon_voucher)
                // A null voucher number prints as "null" after the method name.
                pay_method.text = "$medioPago_str - $idVoucher"
            }
        }
    }

    // Fills the same views from a ServiceBd passed in the "servicio" extra, instead of from the
    // view model. Here the amounts are Doubles and the date has no time part.
    private fun fillCard() {
        if (intent.hasExtra("servicio")) {
            val extras = intent.extras ?: return
            val servicio = extras.get("servicio") as ServiceBd
            date_service_h.text = servicio.fecha?.let { DateFormat.format("EEEE dd MMMM yyyy", it).toString().capitalize() }
            id_servicio.text = "ID servicio: ${servicio.id}"
            origin_detail.text = servicio.direccionPrincipal
            destiny_detail.text = servicio.direccionDestino
            name_driver.text = servicio.nombreConductorAsignado?.toLowerCase()?.split(" ")?.joinToString(" ") { elm -> elm.capitalize() }
            plate_brand.text = "${servicio.placaAutomovilAsignado} - ${servicio.marcaAutomovilAsignado?.toLowerCase()?.capitalize()}"
            pay_method.text = servicio.medioPago?.toLowerCase()?.capitalize()

            var costTotal: Double? = null

            // The tip is added only when it is non-null and non-zero. A known cost alone is shown
            // as is, and a missing cost shows "Taximetro" instead of an amount.
            if (servicio.costo != null && servicio.propina != null && servicio.propina != 0.0) {
                servicio.costo?.let { costTotal = it + servicio.propina!! }
                total_service.text = Tools().stringToCurrency("$costTotal")
            } else if (servicio.costo != null) {
                total_service.text = Tools().stringToCurrency("${servicio.costo}")
            } else
                total_service.text = "Taximetro"

            if (servicio.photoDriver != null)
                showPhotoDriver(img_photo_history, servicio.photoDriver!!)

            img_green_arrow.visibility = View.GONE
            container_details.visibility = View.GONE

            // If a cached DetailsCost exists, the `!!` on propina throws when the stored tip is
            // null.
            if (Aplicacion.getDetailsCostByService(idService = "${servicio.id}") != null) {

                img_green_arrow.visibility = View.VISIBLE
                Aplicacion.getDetailsCostByService(idService = "${servicio.id}")?.let {

                    showDetailsCost(it, servicio.propina!!)
                }
            } else {
                // Without cached surcharges, the arrow and the partial breakdown appear only when
                // there is a non-zero tip and a known cost. Otherwise the toggle below stays
                // inert.
                if (servicio.propina != 0.0 && servicio.costo != null) {
                    img_green_arrow.visibility = View.VISIBLE
                    txt_valor_propina_detalle.text = Tools().stringToCurrency("${servicio.propina}")
                    txt_valor_servicio_detalle.text = Tools().stringToCurrency("${servicio.costo}")
                }
            }

            btn_cost_total.setOnClickListener {
                if (img_green_arrow.visibility == View.VISIBLE)
                    if (container_details.visibility == View.VISIBLE) {
                        img_green_arrow.setImageResource(R.drawable.icon_green_rigth_arrow)
                        container_details.visibility = View.GONE
                    }
                    else {
                        img_green_arrow.setImageResource(R.drawable.icon_green_up_arrow)
                        container_details.visibility = View.VISIBLE
                    }
            }
        }
    }

    // Formats each amount with stringToCurrency. The night row shows only one surcharge, chosen
    // with Sunday first, then holiday, then night.
    private fun showDetailsCost(detailsCostByService: DetailsCost, propina: Double) {

        val valorSinRecargos = Tools().stringToCurrency("${detailsCostByService.valorSinRecargos}")
        val recNoc = Tools().stringToCurrency("${detailsCostByService.recNoc}")
        val recFes = Tools().stringToCurrency("${detailsCostByService.recFes}")
        val recDom = Tools().stringToCurrency("${detailsCostByService.recDom}")
        val recAeropuerto = Tools().stringToCurrency("${detailsCostByService.recAeropuerto}")
        val recPuertaPuerta = Tools().stringToCurrency("${detailsCostByService.recPuertaPuerta}")

        // For example, recFes 0 and recNoc 3000 pick the night value. If recDom is 2000, that
        // replaces it, so the row shows 2000.
        val recRecargoNocturno = if (detailsCostByService.recFes == 0) recNoc else recFes
        val recRecargoDom = if (detailsCostByService.recDom == 0) recRecargoNocturno else recDom


        txt_valor_servicio_detalle.text = valorSinRecargos
        txt_valor_propina_detalle.text = Tools().stringToCurrency("$propina")
        txt_valor_nocturno_detalle.text = recRecargoDom
        txt_valor_aeropuerto_detalle.text = recAeropuerto
        txt_valor_puerta_detalle.text = recPuertaPuerta
    }

    private fun resetView() {
        txt_valor_servicio_detalle.text = Tools().stringToCurrency("0")
        txt_valor_propina_detalle.text = Tools().stringToCurrency("0")
        txt_valor_nocturno_detalle.text = Tools().stringToCurrency("0")
        txt_valor_aeropuerto_detalle.text = Tools().stringToCurrency("0")
        txt_valor_puerta_detalle.text = Tools().stringToCurrency("0")
    }

    // Builds the Intent carrying the "idService" extra that configViewModel reads.
    fun startActivity(activity: Activity, idService: String) {
        val intent = Intent(activity, DetailHistoryActivity::class.java)
        intent.putExtra("idService", idService)
        activity.startActivity(intent)
    }

    // The avatar placeholder shows until the image loads and is circled by MyTransform. The
    // callback only logs success or failure, so a failed load keeps the placeholder.
    private fun showPhotoDriver(viewImage: ImageView, photoDriver: String) {
        Picasso.get()
            .load(photoDriver)
            .transform(MyTransform())
            .placeholder(R.drawable.icon_avatar_driver)
            .into(viewImage, object : Callback {
                override fun onSuccess() {
                    LogTaxisLibres.i(TAG, "onSuccess Picasso")
                }

                override fun onError(e: Exception) {
                    LogTaxisLibres.e(TAG, "onError Picasso: $e")
                }

            })
    }

    // Crops the image to a centered square and draws it as a circle
    private class MyTransform: Transformation {
        /**
         * For a 400x300 source, size is 300, x is 50 and y is 0, so the middle 300x300 square is
         * kept. The circle has radius 150, centred at (150, 150).
         */
        override fun transform(source: Bitmap): Bitmap {
            val size = Math.min(source.width, source.height)

            val x = (source.width - size) / 2
            val y = (source.height - size) / 2

            val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)
            // createBitmap can return the source itself when the region covers all of it.
            // Recycling happens only when a new bitmap was made, so the shader's input stays
            // usable.
            if (squaredBitmap != source) {
                source.recycle()
            }

            val bitmap = Bitmap.createBitmap(size, size, source.config)

            val canvas = Canvas(bitmap)
            val paint = Paint()
            val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.shader = shader
            paint.isAntiAlias = true

            val r = size/2f
            canvas.drawCircle(r, r, r, paint)

            squaredBitmap.recycle()
            return bitmap
        }

        /**
         * Picasso uses this key to tell transformed results apart in its cache. Every image passed
         * through this transform shares the key "circle".
         */
        override fun key(): String {
            return "circle"
        }

    }
}
