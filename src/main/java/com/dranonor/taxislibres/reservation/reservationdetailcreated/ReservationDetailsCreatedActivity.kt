/*
 * Shows one reservation passed in through the launching intent and lets the user cancel it or send
 * it back for editing. onCreate fills the views from the intent extra, then wires the view model,
 * whose cancellation LiveData this activity observes. Cancel opens a confirmation dialog; its
 * positive button shows a progress alert and asks the view model to cancel. The observer then
 * closes that alert and, on a confirmed response, shows a final dialog that finishes the activity.
 * Edit instead returns the reservation to the caller as the activity result.
 */
package com.dranonor.taxislibres.reservation.reservationdetailcreated

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.PaymentMethod
import com.dranonor.taxislibres.main.mainkt.TypeService
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.reservation.ResponseCancelReservation
import com.dranonor.taxislibres.reservation.reservationlist.StateReservation
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Alerts
import com.dranonor.taxislibres.utils.TimeUtils

class ReservationDetailsCreatedActivity : BaseActivity() {

    private val TAG = ReservationDetailsCreatedActivity::class.java.simpleName

    private var viewModel: ReservationDetailsCreatedViewModel? = null

    /**
     * Set by showDetails from the reservation and sent by the cancel confirmation; it keeps its
     * initial value when the intent carries no reservation.
     */
    private var idReservation: String = ""
    /**
     * Null when the intent has no reservation, in which case no detail views are filled; otherwise
     * it is also the object handed back by the edit button.
     */
    private var service: Servicio? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_details_created)
        makeStatusBarTransparent(this)

        // showDetails looks views up in the layout, so it has to come after setContentView.
        showDetails()
        configViewModel()

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<CardView>(R.id.btn_cancel_reservation).setOnClickListener {
            alertConfirmCancelReservation()
        }

        // Edit does no editing here: it returns the current reservation with RESULT_OK under
        // EXTRA_EDIT_SERVICE and closes, leaving the edit to the caller that started this activity
        // for a result.
        findViewById<CardView>(R.id.btn_edit_reservation).setOnClickListener {
            val data = Intent().apply {
                putExtra(EXTRA_EDIT_SERVICE, service)
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }


    /**
     * ViewModelProvider scopes the view model to this activity so it outlives configuration
     * changes. Calling reservationCanceled here also creates the LiveData, which must exist before
     * cancelReservation runs, because a result set on a missing LiveData is dropped.
     */
    private fun configViewModel() {
        viewModel = ViewModelProvider(this).get(ReservationDetailsCreatedViewModel::class.java)
        viewModel?.reservationCanceled()?.observe(this) { response: ResponseCancelReservation? ->
            // Only a successful response with status code "R07" confirms the cancellation
            hideAlertProgress()
            if (response?.status == true && response.statusCode == "R07") {
                alertReservationCanceled()
            }
        }
    }

    /**
     * The extra is read under the same "reservation" key that onStartActivityForResult writes.
     */
    private fun showDetails() {
        try {
            // A missing extra gives null, and casting null to the non-null Servicio throws
            // NullPointerException, which the catch turns into a null service plus a log entry.
            service = intent.getSerializableExtra("reservation") as Servicio
        } catch (e: NullPointerException) {
            service = null
            LogTaxisLibres.e(TAG, e.message.toString())
        }
        service?.let { service ->
            findViewById<TextView>(R.id.txt_date).text =
                TimeUtils.dateReservationDetails(service.fechaReserva)

            idReservation = service.idReserva
            findViewById<TextView>(R.id.txt_id_reservation).text = "ID reserva: ${service.idReserva}"

            // The lowercased text gets only its first letter raised, so "CALLE 10 NORTE" shows as
            // "Calle 10 norte".
            findViewById<TextView>(R.id.txt_origin).text =
                service.direccionPrincipal.toLowerCase().capitalize()

            if (service.direccionDestino != null) {
                findViewById<TextView>(R.id.txt_destination).text = service.direccionDestino
            } else {
                findViewById<TextView>(R.id.txt_destination).text = "Sin dirección de destino"
            }

            findViewById<TextView>(R.id.txt_payment_method).text =
                service.medioPago.toLowerCase().capitalize()

            // The voucher number is appended to the payment label when present, e.g. medioPago
            // "VOUCHER" and numeroVale "77" give "Voucher - 77".
            if (service.numeroVale != null) {
                findViewById<TextView>(R.id.txt_payment_method).text =
                    "${service.medioPago.toLowerCase().capitalize()} - ${service.numeroVale}"
            }

            // Both values are upper-cased before they are matched against the enum values in the
            // helpers below.
            iconPaymentMethod(service.medioPago.toUpperCase())
            iconTypeService(service.tipoServicio.toUpperCase())

            // Both buttons are hidden first and shown again only for NEW or ACTIVE. A null state
            // matches neither, so the reservation can then be neither cancelled nor edited.
            val state = service.estadoReserva?.toUpperCase()
            findViewById<CardView>(R.id.btn_cancel_reservation).visibility = View.GONE
            findViewById<CardView>(R.id.btn_edit_reservation).visibility = View.GONE
            if (state == StateReservation.NEW.value || state == StateReservation.ACTIVE.value) {
                findViewById<CardView>(R.id.btn_cancel_reservation).visibility = View.VISIBLE
                findViewById<CardView>(R.id.btn_edit_reservation).visibility = View.VISIBLE
            }
        }
    }

    /**
     * With no else branch, a payment method that matches none of the three leaves the layout's
     * default icon.
     */
    private fun iconPaymentMethod(paymentMethod: String) {
        when {
            paymentMethod == PaymentMethod.CASH.value -> {
                findViewById<ImageView>(R.id.icon_payment_method).setImageResource(R.drawable.icon_cash)
            }
            paymentMethod == PaymentMethod.CARD.value -> {
                findViewById<ImageView>(R.id.icon_payment_method).setImageResource(R.drawable.icon_card)
            }
            paymentMethod == PaymentMethod.VOUCHER.value -> {
                findViewById<ImageView>(R.id.icon_payment_method).setImageResource(R.drawable.icon_voucher)
            }
        }
    }

    /**
     * It sets both the icon and the label, taking the label from the enum value, e.g. "PREMIUM"
     * becomes "Premium". An unmatched type leaves both as laid out.
     */
    private fun iconTypeService(typeService: String) {
        when {
            typeService == TypeService.BASIC.value -> {
                findViewById<ImageView>(R.id.icon_type_service).setImageResource(R.drawable.icon_basico_enable)
                findViewById<TextView>(R.id.txt_type_service).text =
                    TypeService.BASIC.value.toLowerCase().capitalize()
            }
            typeService == TypeService.LUJO.value -> {
                findViewById<ImageView>(R.id.icon_type_service).setImageResource(R.drawable.icon_lujo_enable)
                findViewById<TextView>(R.id.txt_type_service).text =
                    TypeService.LUJO.value.toLowerCase().capitalize()
            }
            typeService == TypeService.PREMIUM.value -> {
                findViewById<ImageView>(R.id.icon_type_service).setImageResource(R.drawable.icon_premium_enable)
                findViewById<TextView>(R.id.txt_type_service).text =
                    TypeService.PREMIUM.value.toLowerCase().capitalize()
            }
        }
    }

    /**
     * The negative button does nothing here, so declining leaves the reservation and the screen
     * unchanged.
     */
    private fun alertConfirmCancelReservation() {
        Alerts().showMessageAlertBackgroundBlueOrWhite(
            message = "¿Estás seguro que quieres\ncancelar la reserva?",
            question = "Si la cancelas, no podrás\nreservar en las siguientes 24 horas",
            drawable = R.drawable.icon_cancel_reservation,
            activity = this,
            withCallback = object : ButtonPositiveNegativeAlert {
                override fun positiveBtn() {
                    // The progress alert stays up until the observer sees the response.
                    showAlertDialog("Cancelando reserva", this@ReservationDetailsCreatedActivity)
                    viewModel?.cancelReservation(idReservation)
                }

                override fun negativeBtn() {}
            }
        )
    }

    /**
     * Both buttons just finish, and no result is set on this path, so the caller receives the
     * default canceled result rather than an edit request.
     */
    private fun alertReservationCanceled() {
        Alerts().showMessageAlertBackgroundBlueOrWhite(
            message = "¡Reserva cancelada!\nCuenta con nosotros\nen tu próximo viaje",
            drawable = R.drawable.icon_calendar_alert,
            activity = this,
            withCallback = object : ButtonPositiveNegativeAlert {
                override fun positiveBtn() {
                    finish()
                }

                override fun negativeBtn() {
                    finish()
                }
            },
            btnCancelHide = true
        )
    }


    /**
     * EXTRA_EDIT_SERVICE is the key the caller reads for the edited reservation, and REQUEST_CODE
     * identifies this activity's result in the caller's onActivityResult.
     */
    companion object {
        const val EXTRA_EDIT_SERVICE = "edit_service"
        const val REQUEST_CODE = 1005

        /**
         * The "reservation" key written here has to stay identical to the literal read in
         * showDetails.
         */
        fun onStartActivityForResult(activity: Activity, servicio: Servicio) {
            val intent = Intent(activity, ReservationDetailsCreatedActivity::class.java).apply {
                putExtra("reservation", servicio)
            }
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }


}
