/*
 * Collects credit card details from a form, checks them, builds a registration request with the
 * user's contact data and sends it through RegisterCardViewModel. The save button validates the
 * input, then the ViewModel's LiveData observer hides the progress dialog. It then either returns
 * the verification code and the last four digits to the caller through setResult, or shows a
 * card-not-added dialog. The card number and date inputs report the franchise and errors back
 * through the CardType and DateEvent callbacks.
 */
package com.dranonor.taxislibres.creditcard.register

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.modelkt.RequestRegisterCard
import com.dranonor.taxislibres.utils.EditTextCreditCard
import com.dranonor.taxislibres.utils.EditTextDateCard

import kotlinx.android.synthetic.main.activity_register_card.*
import kotlinx.android.synthetic.main.alert_custom_card_not_added.view.*

class RegisterCardActivitykt : BaseActivity(), EditTextCreditCard.CardType, EditTextDateCard.DateEvent{

    private val TAG : String = RegisterCardActivitykt::class.java.simpleName

    lateinit var cardNumber : EditTextCreditCard
    lateinit var cardDate : EditTextDateCard
    // Last four card digits, set on save and read later by the observer to send back to the
    // caller; null until a save passes validation.
    private var lastNumber : String? = null

    companion object{
        /**
         * Request code the caller can match in onActivityResult to pick up this screen's result.
         */
        const val REQUEST_CODE = 3003
    }

    lateinit var viewModel : RegisterCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_card)
        makeStatusBarTransparent(this)

        configViewModel()
        action()
        eventFirebaseAnalytics("menu_register_tc")
    }

    // Opens this screen for a result from another activity; as an instance method it needs an
    // instance of this class to be called.
    fun startActivity(activity: Activity){
        activity.startActivityForResult(Intent(activity, RegisterCardActivitykt::class.java), REQUEST_CODE)
    }

    private fun configViewModel(){
        viewModel = ViewModelProviders.of(this).get(RegisterCardViewModel::class.java)
        // The observer is tied to this activity's lifecycle, so results arriving after it is
        // destroyed are not delivered.
        viewModel.responseRegisterCard.observe(this, Observer { response ->
            hideAlertProgress()
            // A null response only dismisses the progress dialog, leaving the form open.
            if (response != null) {
                if (response.stored){
                    val intent = Intent()
                    // The caller reads these two extras to continue validating the new card.
                    intent.putExtra("code_to_validate", response.value)
                    intent.putExtra("last_card_number", lastNumber)
                    setResult(Activity.RESULT_OK, intent)
                    this.finish()

                }else{
                    alertCustomCardNotAdded()
                    eventFirebaseAnalytics("no_register_tc")
                }

            }
        })
    }

    private fun action(){
        cardNumber = findViewById(R.id.edt_card_number)
        cardDate = findViewById(R.id.edt_date_exp)

        btn_save.setOnClickListener {

            val numberCard = cardNumber.getNumberCard()
            val franchiseCard = cardNumber.getFranchiseCard()
            val nameCard = edt_name_card.text.toString()
            val mounthDate = cardDate.getMounthDate()
            val yearDate = cardDate.getYearDate()
            val cvv = edt_code_cvv.text.toString()
            val document = edt_document.text.toString()
            val address = edt_address.text.toString()


            // All eight fields must be non-empty before any format check runs; otherwise a single
            // generic message is shown.
            if (franchiseCard.isNotEmpty() && numberCard.isNotEmpty() && nameCard.isNotEmpty() && mounthDate.isNotEmpty() && yearDate.isNotEmpty() && cvv.isNotEmpty() && document.isNotEmpty() && address.isNotEmpty()){

                // isCardValidate returns a pair of a validity flag and the message to show when it
                // fails.
                if (!cardNumber.isCardValidate().first){
                    showAlertMessage(cardNumber.isCardValidate().second, this)
                    return@setOnClickListener
                }
                if (!cardDate.isCardValidate().first){
                    showAlertMessage(cardDate.isCardValidate().second, this)
                    return@setOnClickListener
                }

                // Keeps the last four characters, e.g. "4111111111111111" becomes "1111".
                lastNumber = numberCard.substring(numberCard.length - 4, numberCard.length)

                var celular : String? = null
                var email : String? = null
                var idCentral : String? = null
                // Contact data comes from respLogin when its user has an email. If respLogin
                // exists without an email, saving stops. Only when respLogin is null is
                // Aplicacion.usuario used.
                if (respLogin?.usuario?.email != null){
                    email = respLogin?.usuario?.email
                    celular = respLogin?.usuario?.celular
                    idCentral = respLogin?.usuario?.idCentral
                }else if (respLogin != null && respLogin?.usuario?.email == null){
                    Toast.makeText(this, "El usuario no tiene correo electronico registrado", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }else if (Aplicacion.usuario != null){
                    celular = Aplicacion.usuario?.usuario?.telefono
                    email = Aplicacion.usuario?.usuario?.email
                    idCentral = Aplicacion.usuario?.usuario?.id.toString()
                }

                // Any missing contact value stops the save before a request is built.
                if (celular == null || email == null || idCentral == null) {
                    Toast.makeText(this, "El usuario no tiene celular o correo electronico registrado", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                // The toInt calls throw NumberFormatException if the month, year or id text is not
                // numeric.
                val request = RequestRegisterCard(
                    brand = franchiseCard,
                    cardNumber = numberCard,
                    cellphone = celular!!,
                    cvv = cvv,
                    direccion = address,
                    email = email!!,
                    expireMonth = mounthDate.toInt(),
                    expireYear = yearDate.toInt(),
                    idUsuario = idCentral!!.toInt(),
                    identification = document,
                    last = nameCard,
                    name = nameCard

                )
                // The progress dialog stays up until the observer calls hideAlertProgress.
                showAlertDialog("Registrando tarjeta de crédito", this)
                viewModel.registerCard(request)
            }else{
                showAlertMessage("Debes completar todos los campos", this)
            }

        }

        btn_back.setOnClickListener {
            onBackPressed()
        }

    }

    // The close button's listener captures alert, which is only assigned after create, so the
    // variable is declared first.
    private fun alertCustomCardNotAdded(){
        val alertDialog = AlertDialog.Builder(this)
        var alert : AlertDialog? = null

        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.alert_custom_card_not_added, null)
        view.btn_close.setOnClickListener {
            alert?.dismiss()
        }
        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        alert = alertDialog.create()

        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert?.show()
    }

    //EVENTOS EDITTEXT CARD
    override fun showFranchise(franchise: String) {
        // Maps the franchise name reported by the card input to its icon; any other value sets
        // resource 0, which clears the image.
        when (franchise){
            "MASTERCARD" -> img_franchise.setImageResource(R.drawable.icon_master)
            "AMEX" -> img_franchise.setImageResource(R.drawable.icon_amex)
            "VISA" -> img_franchise.setImageResource(R.drawable.icon_visa)
            "DINERS" -> img_franchise.setImageResource(R.drawable.icon_diners)
            else -> img_franchise.setImageResource(0)
        }
    }

    // Validation errors reported by the card number and date inputs are shown as an alert.
    override fun error(message: String) {
        showAlertMessage(message, this)
    }
}
