/*
 * Shows the promo codes tied to the logged-in user's phone, lets the user add a new code, and
 * hands a tapped code and its amount back to the calling screen as an activity result. onCreate
 * builds the recycler over the shared bonds list, wires the buttons, subscribes to both LiveData
 * streams of CodePromoViewModel and only then asks for the list. Both the initial list response
 * and a successful add go through showBons, which refills bonds in place and refreshes the
 * adapter.
 */
package com.dranonor.taxislibres.promocode

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.bond.Bond
import com.dranonor.taxislibres.model.bond.addbond.CodigoPromoAsignado
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Alerts

class CodePromoActivity : BaseActivity() {

    companion object{
        var REQUEST_CODE: Int = 4001
        var REQUEST_CODE_WITHOUT_DESTINATION: Int = 4002
        var EXTRA_CODE = "code_bond"
        var EXTRA_AMOUNT = "amount_bond"
        /**
         * The caller reads EXTRA_CODE and EXTRA_AMOUNT from the returned intent when the result is
         * RESULT_OK, matching on the requestCode it passed here.
         */
        fun onStartActivity(activity: Activity, requestCode: Int){
           val intent = Intent(activity, CodePromoActivity::class.java)
            activity.startActivityForResult(intent, requestCode)

        }
    }

   private val TAG = CodePromoActivity::class.java.simpleName
    private var adapter: BondsAdapter?= null
    private var viewModel: CodePromoViewModel? = null
    /**
     * The adapter holds this same list instance, so showBons clears and refills it rather than
     * assigning a new list.
     */
    private var bonds = ArrayList<Bond>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_promo)
        makeStatusBarTransparent()
        configRecycler()
        action()
        // Must run before the request below, because the ViewModel only publishes into LiveData
        // that bondAdded or refreshBondList has already created.
        configViewModel()
        LogTaxisLibres.i(TAG, "SERIAL ${getDeviceName()} Version Android " + Build.VERSION.RELEASE)
        val title = findViewById<TextView>(R.id.title_without_bond)
        // The empty-state title stays visible until showBons runs.
        title.visibility = View.VISIBLE
        // Without a logged-in phone number no list is requested and the empty-state title remains.
        respLogin?.usuario?.celular?.let { viewModel?.getBondList(it) }

    }

    private fun configViewModel() {
        viewModel = ViewModelProvider(this).get(CodePromoViewModel::class.java)
        viewModel?.bondAdded()?.observe(this, Observer { bond ->
            hideAlertProgress()
            // estado arrives as the string "true" or "false"; any other value shows no alert,
            // while a missing estado or descripcion shows the generic error.
            if ((bond?.estado != null) && (bond.descripcion != null)){
                if (bond.estado == "true"){
                    // On success the codes in the response replace whatever list was shown.
                    bond.codigoPromoAsignado?.let { showBons(it.filterNotNull()) }
                    alertBondValid(bond.descripcion)
                }else if (bond.estado == "false"){
                    alertBondInvalid(bond.descripcion)
                }
            } else {
                alertBondInvalid("Servicio no disponible por favor intentalo de nuevo más tardes")
            }
        })
        viewModel?.refreshBondList()?.observe(this, Observer { bondList ->
           bondList?.let {
               LogTaxisLibres.i(TAG, bondList.toString())
               LogTaxisLibres.i(TAG, "list bond ${bondList.size}")
               for (bond in bondList){
                   showBons(bondList)
               }
           }
        })
    }

    private fun showBons(codigoPromoAsignado: List<CodigoPromoAsignado>) {
        bonds.clear()
        codigoPromoAsignado.forEach {bond->
            // keep only the date part of the campaign end timestamp
            val idate = bond.fechafincampana.split("T")
            val date = idate[0]
            // Only codes with tipopromocion "valor" are listed, so a response with none of them
            // leaves an empty list.
            if (bond.tipopromocion == "valor") {
                bonds.add(
                    Bond(
                        bond.codigoPromoAsignado,
                        bond.valorcodigopromo, date,
                        bond.terminosycondiciones
                    )
                )

            }
        }
        val title = findViewById<TextView>(R.id.title_without_bond)
        // Hidden whenever a response arrives, even if the filter left no codes.
        title.visibility = View.GONE
        adapter?.notifyDataSetChanged()
    }

    private fun configRecycler() {
       adapter = BondsAdapter(bonds,this)
        val recycler = findViewById<RecyclerView>(R.id.recycler_bonds)
        recycler.adapter = adapter
        // Tapping a code returns it and its amount to the caller and closes this screen.
        adapter?.onItemClick = { code, amount ->
            val intent = Intent()
            intent.putExtra(EXTRA_CODE, code)
            intent.putExtra(EXTRA_AMOUNT, amount)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun action(){
        val back = findViewById<ImageButton>(R.id.btn_back)
        back.setOnClickListener {
           super.onBackPressed()
        }
        val addBond = findViewById<Button>(R.id.btn_add_bond)
        addBond.setOnClickListener {
            val editBond = findViewById<EditText>(R.id.edit_bond)
            // Blank input is ignored, and nothing is sent when no phone number is available.
            if (editBond.text.toString().length > 0){
                respLogin?.usuario?.celular?.let { celular ->
                    showAlertDialog("Adicionando bono", this)
                    viewModel?.addBond(findViewById<EditText>(R.id.edit_bond).text.toString(), celular, getDeviceName(),
                        Build.VERSION.RELEASE)
                }
            }
        }
    }

    private fun alertBondInvalid(message: String) {
         Alerts().showMessageAlertBackgroundBlueOrWhite(message,null, R.drawable.icon_reservation_not_created, this)

     }

    private fun alertBondValid(message: String) {
        // The positive button closes the screen without setting a result, so the caller is not
        // handed a code.
        Alerts().showMessageAlertBackgroundBlueOrWhite("Código promo valido", message, R.drawable.icon_reservation_created, this, object : ButtonPositiveNegativeAlert { override fun positiveBtn() = finish(); override fun negativeBtn() {} }, btnCancelHide = true)

     }

}
