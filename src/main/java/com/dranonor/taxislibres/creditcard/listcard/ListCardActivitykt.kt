/*
 * Shows the signed-in user's stored credit cards and lets the user validate, delete or pick one.
 * onCreate wires the adapter, then the view model, then requests the list; the view model's list
 * and delete responses come back through LiveData observers that refresh listCard, the list the
 * adapter shares, and maxCard. The screen runs in two modes: with the "menu_left" extra it allows
 * deleting, and without it a tap on a validated card returns that card to the caller as a result.
 * onActivityResult chains registration into code entry and reloads the list after either one
 * succeeds.
 */
package com.dranonor.taxislibres.creditcard.listcard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.creditcard.entercode.EnterCodeActivity
import com.dranonor.taxislibres.creditcard.register.RegisterCardActivitykt
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.modelkt.Tarjeta
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_list_credit_card.*

class ListCardActivitykt : BaseActivity() {

    private val TAG = ListCardActivitykt::class.java.simpleName
    // This is the same list instance handed to CreditCardAdapter, so it is changed in place with
    // clear/addAll followed by notifyDataSetChanged; assigning a new list would leave the adapter
    // showing the old one.
    private var listCard:ArrayList<Tarjeta> = arrayListOf()
    private lateinit var recyclerAdapter:CreditCardAdapter

    private lateinit var viewModel:ListCardViewModel
    // Card count from the most recent list response; it stays 0 until the first response arrives.
    private var maxCard:Int = 0
    // The order matters: the adapter must exist before the observers that call
    // notifyDataSetChanged, and viewModel must exist before requestListCardById uses it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_credit_card)
    makeStatusBarTransparent(this)
        configRecyclerView()
        configViewModel()
        requestListCardById()
        action()
        eventFirebaseAnalytics("menu_list_tc")
    }

    private fun action(){
        id_enter_new_card.setOnClickListener {
            // maxCard holds the last count, so one stored card blocks adding another.
            if (maxCard == 1){
                val mensaje = getString(R.string.message_limited_card)
                showAlertMessage(mensaje, this)
            }else{
                val registerCardActivity = RegisterCardActivitykt()
                registerCardActivity.startActivity(this)
            }
        }
        btn_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun configViewModel() {
        viewModel = ViewModelProvider(this).get(ListCardViewModel::class.java)
        // A count above 0 hides the add button and replaces the list contents, so a response with
        // cantidad 2 sets maxCard to 2. Any other count empties the list.
        viewModel.responseListCreditCard.observe(this, { response ->

            hideAlertProgress()
            response?.let {
                if (response.cantidad > 0){
                    eventFirebaseAnalytics("user_with_card")
                    id_enter_new_card.visibility = View.GONE
                    LogTaxisLibres.i(TAG, "List credit card: ${Gson().toJson(response)}")
                    maxCard= response.cantidad
                    if (listCard.size > 0) {
                        listCard.clear()
                    }
                    listCard.addAll(response.tarjetas)
                    recyclerAdapter.notifyDataSetChanged()
                }else{
                    eventFirebaseAnalytics("user_without_card")
                    maxCard = response.cantidad
                    listCard.clear()
                    recyclerAdapter.notifyDataSetChanged()
                    // Only an exact count of 0 shows the add button and opens registration
                    // straight away; a negative count just leaves an empty list with the button
                    // hidden.
                    if (response.cantidad == 0) {
                        id_enter_new_card.visibility = View.VISIBLE
                        val registerCardActivity = RegisterCardActivitykt()
                        registerCardActivity.startActivity(this)
                    }
                }
            }
        })

        // Only a response with eliminated true reloads the list, which shows the loading dialog
        // again; any other response just hides the progress.
        viewModel.responseDelteCreditCard.observe(this, { response ->
            hideAlertProgress()
            response?.let {
                if (response.eliminated){
                    requestListCardById()
                }
            }
        })
    }

    private fun configRecyclerView(){
        recyclerAdapter = CreditCardAdapter(listCard)
        recyclerCreditCard.layoutManager = LinearLayoutManager(this)
        recyclerCreditCard.adapter = recyclerAdapter

        // Checks run in order: a locked card shows the blocked dialog, then an unvalidated card
        // opens code entry with its value and last digits. A validated card with last digits and
        // brand is returned only when the screen was opened for a result; in menu mode the tap
        // does nothing.
        recyclerAdapter.onItemClick = { position ->
            LogTaxisLibres.i(TAG, "Card select: ${listCard[position]}")

            if (listCard[position].locked){
                alertCustomCardBlocked()
            } else if(!listCard[position].validated){

                //tarjeta sin validar, se pide el codigo de validacion
                val enterCodeActivity = EnterCodeActivity()
                enterCodeActivity.startActivityForResult(this, listCard[position].value, listCard[position].lastDigits)

            } else {
                if(listCard[position].lastDigits != null && listCard[position].brand != null){
                    //sin el extra menu_left es llamado desde la compra y se devuelve la tarjeta elegida
                    if(!intent.hasExtra("menu_left")){
                        val data = Intent()
                        data.putExtra(LAST_NUMBER_CARD, listCard[position].lastDigits)
                        data.putExtra(CARD_FRANCHISE, listCard[position].brand)
                        data.putExtra(ID_CARD, listCard[position].id)
                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
            }
        }

        // Deleting is only available in menu mode, and the card is identified to the view model by
        // its last digits.
        recyclerAdapter.onItemClickDelete = { position ->
            if(intent.hasExtra("menu_left")){
                showAlertConfirmDelete(listCard[position].lastDigits)
            }
        }
    }

    // Tapping yes dismisses the prompt, shows a progress dialog and sends the delete. The user id
    // is respLogin's idCentral when respLogin is set, and otherwise Aplicacion.usuario's id
    // converted to a string.
    private fun showAlertConfirmDelete(lastCardNumber: String){
        val builder = AlertDialog.Builder(this)
        val viewCustom = layoutInflater.inflate(R.layout.alert_custom_delete_credit_card, null)

        val text = viewCustom.findViewById<TextView>(R.id.last_number_card)
        text.text = getString(R.string.question_confir_delete_card)
        val buttonNo = viewCustom.findViewById<ImageButton>(R.id.btn_cancel)
        val buttonYes = viewCustom.findViewById<ImageButton>(R.id.btn_ok)
        builder.setView(viewCustom)

        val dialog:AlertDialog =  builder.create()
        buttonYes.setOnClickListener {
            dialog.dismiss()
            showAlertDialog(getString(R.string.deleting_card) + lastCardNumber, this)
            if(respLogin != null){
                respLogin!!.usuario?.idCentral?.let {
                    viewModel.deleteCreditCard(it, lastCardNumber)
                }
            }else{
                if(Aplicacion.usuario != null){
                    viewModel.deleteCreditCard(Aplicacion.usuario?.usuario?.id.toString(), lastCardNumber)
                }
            }
        }
        buttonNo.setOnClickListener {
            dialog.dismiss()
        }
        // Because the dialog cannot be cancelled, it closes only through its yes and no buttons.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    // These launch helpers are called on an instance of the class. Only this one adds the
    // "menu_left" extra, which switches the new screen into menu mode.
    fun startActivity(activity: Activity){
        val intent = Intent(activity, ListCardActivitykt::class.java)
        intent.putExtra("menu_left", "menu_left")
        activity.startActivity(intent)
    }
    // Launched without "menu_left", so the new screen returns the card the user picks under
    // REQUEST_CODE.
    fun startActivityForResult(activity: Activity){
        activity.startActivityForResult(Intent(activity, ListCardActivitykt::class.java), REQUEST_CODE)
    }

    // The add button is hidden until a response decides whether to show it. The user id is
    // resolved in the same order as for deletion, and if neither source is available no request is
    // sent.
    private fun requestListCardById(){
        id_enter_new_card.visibility = View.GONE
        val mensajeLog = getString(R.string.loading_card)
        showAlertDialog(mensajeLog, this)

        if(respLogin != null){
            respLogin!!.usuario?.idCentral?.let {
                viewModel.listCreditCard(it)
            }
        }else{
            if(Aplicacion.usuario != null){
                viewModel.listCreditCard(Aplicacion.usuario?.usuario?.id.toString())
            }
        }
    }

    // The three string keys name the extras in the result Intent that is returned when a card is
    // picked.
    companion object{
        const val REQUEST_CODE = 3004
        const val CARD_FRANCHISE = "cardFranchise"
        const val ID_CARD = "idCard"
        const val LAST_NUMBER_CARD = "lastDigits"
    }
    // A successful registration whose result carries both code_to_validate and last_card_number
    // goes straight to code entry, with a default of 0 for the code. Any other successful
    // registration, or a successful code entry, reloads the list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && requestCode == RegisterCardActivitykt.REQUEST_CODE){
            if(data?.hasExtra("code_to_validate")!! && data.hasExtra("last_card_number")){
                EnterCodeActivity().startActivityForResult(this,
                    data.getIntExtra("code_to_validate", 0),
                    data.getStringExtra("last_card_number")
                )
            }else{
                requestListCardById()
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == EnterCodeActivity.REQUEST_CODE){
            requestListCardById()
        }
    }

    private fun alertCustomCardBlocked(){
        val builder = AlertDialog.Builder(this)
        val viewCustom = layoutInflater.inflate(R.layout.alert_custom_card_blocked, null)
        // The variable is declared before the listener so the button can dismiss the dialog once
        // create() assigns it below.
        var dialog:AlertDialog? = null
        viewCustom.findViewById<ImageButton>(R.id.btn_ok).setOnClickListener {
            dialog?.dismiss()
        }

        builder.setView(viewCustom)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
