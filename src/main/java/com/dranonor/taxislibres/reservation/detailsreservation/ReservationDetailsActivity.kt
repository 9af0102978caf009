/*
 * Shows the details of one reservation passed in through an Intent, and returns RESULT_OK to the
 * caller when the user taps the agree button. A caller starts it through the companion's
 * onStartActivity, which stores the Servicio under the "reservation" key and starts the screen for
 * a result with REQUEST_CODE. onCreate sets the layout and then calls showDetails, which reads
 * that key back and fills the text views. showDetails hands the two icons to iconPaymentMethod and
 * iconTypeService, which compare upper-cased strings against enum values.
 */
package com.dranonor.taxislibres.reservation.detailsreservation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.PaymentMethod
import com.dranonor.taxislibres.main.mainkt.TypeService
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.utils.TimeUtils

class ReservationDetailsActivity : AppCompatActivity() {

    companion object {
        /**
         * The caller's onActivityResult must check this code to recognize results coming from this
         * screen.
         */
        const val REQUEST_CODE = 1008

        fun onStartActivity(
                activity: Activity,
                servicio: Servicio) {

            val intent = Intent(activity, ReservationDetailsActivity::class.java)
            // This key must match the one read in showDetails, and Servicio must be Serializable
            // because it is read back with getSerializableExtra.
            intent.putExtra("reservation", servicio)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_details)
        makeStatusBarTransparent()
        showDetails()
    }

    private fun showDetails() {
        val reservation = intent.getSerializableExtra("reservation") as Servicio

        reservation?.let {
            findViewById<TextView>(R.id.txt_date).text = TimeUtils.dateReservationDetails(it.fechaReserva)
            findViewById<TextView>(R.id.txt_id_reservation).text = "ID reserva: ${it.idReserva}"
            // Lower-casing before capitalize leaves only the first letter upper case, so "AV
            // CENTRAL" becomes "Av central". The destination below is only capitalized, so its
            // other letters keep their case.
            findViewById<TextView>(R.id.txt_origin).text = it.direccionPrincipal.toLowerCase().capitalize()
            if (it.direccionDestino != null) findViewById<TextView>(R.id.txt_destination).text = it.direccionDestino.capitalize()
            else findViewById<TextView>(R.id.txt_destination).text = "Sin dirección de destino"
            findViewById<TextView>(R.id.txt_payment_method).text = it.medioPago.toLowerCase().capitalize()
            // When a voucher number exists, this overwrites the text set just above. For example,
            // medioPago "VALE" with number 123 shows "Vale - 123".
            if (it.numeroVale != null) findViewById<TextView>(R.id.txt_payment_method).text = "${it.medioPago.toLowerCase().capitalize()} - ${it.numeroVale}"
            // Both values are upper-cased before being compared. A value that matches no branch
            // leaves the icon the layout already shows.
            iconPaymentMethod(it.medioPago.toUpperCase())
            iconTypeService(it.tipoServicio.toUpperCase())
        }

        // Only this button sets RESULT_OK. Leaving with back returns Android's default
        // RESULT_CANCELED.
        findViewById<Button>(R.id.btn_agreed).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun iconPaymentMethod(paymentMethod: String) {
        // There is no else branch, so an unknown payment method changes nothing.
        when {
            paymentMethod == PaymentMethod.CASH.value -> findViewById<ImageView>(R.id.icon_payment_method).setImageResource(R.drawable.icon_cash)
            paymentMethod == PaymentMethod.CARD.value -> findViewById<ImageView>(R.id.icon_payment_method).setImageResource(R.drawable.icon_card)
            paymentMethod == PaymentMethod.VOUCHER.value -> findViewById<ImageView>(R.id.icon_payment_method).setImageResource(R.drawable.icon_voucher)
        }
    }

    private fun iconTypeService(typeService: String) {
        when {
            typeService == TypeService.BASIC.value -> {
                findViewById<ImageView>(R.id.icon_type_service).setImageResource(R.drawable.icon_basico_enable)
                // The label is derived from the enum value itself, lower-cased and then
                // capitalized, rather than from the reservation's string.
                findViewById<TextView>(R.id.txt_type_service).text = TypeService.BASIC.value.toLowerCase().capitalize()
            }
            typeService == TypeService.LUJO.value -> {
                findViewById<ImageView>(R.id.icon_type_service).setImageResource(R.drawable.icon_lujo_enable)
                findViewById<TextView>(R.id.txt_type_service).text = TypeService.LUJO.value.toLowerCase().capitalize()
            }
            typeService == TypeService.PREMIUM.value -> {
                findViewById<ImageView>(R.id.icon_type_service).setImageResource(R.drawable.icon_premium_enable)
                findViewById<TextView>(R.id.txt_type_service).text = TypeService.PREMIUM.value.toLowerCase().capitalize()
            }
        }
    }
}
