/*
 * Shows which payment method a ride uses. A caller starts the screen through onStartActivity,
 * which puts a method string in the "paymentMethod" extra. onCreate then calls showPaymentMethod,
 * which sets a label and an icon from that string. "VALE" and "TARJETA" each get their own text
 * and icon, and every other value gets the cash text and icon.
 */
package com.dranonor.taxislibres.taximetro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.tools.LogTaxisLibres

class TaximetroActivity : AppCompatActivity() {

    private var TAG = TaximetroActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taximetro)
        makeStatusBarTransparent()

        // The header back button does the same thing as the system back action.
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }
        showPaymentMethod()
    }

    companion object {
        /**
         * Launches this screen with the given method string in the extra that showPaymentMethod
         * reads.
         */
        fun onStartActivity(activity: Activity, paymentMethod: String) {
            val intent = Intent(activity, TaximetroActivity::class.java)
            intent.putExtra("paymentMethod",paymentMethod)
            activity.startActivity(intent)
        }
    }

    fun showPaymentMethod() {
        // The !! means the screen must be started with this extra set, as onStartActivity does; if
        // the extra is missing, this line throws.
        val paymentMethod = intent.getStringExtra("paymentMethod")!!
                LogTaxisLibres.i(TAG, "___$paymentMethod")
                // Matching is exact and case-sensitive, so a value such as "vale" or an empty
                // string falls to the cash branch.
                when (paymentMethod) {
                    "VALE" -> {
                        LogTaxisLibres.i(TAG, "VALE")
                        findViewById<TextView>(R.id.txt_forma_pago).text = getString(R.string.vale_digital)
                        findViewById<ImageView>(R.id.icon_method).setImageResource(R.drawable.icon_voucher)
                    }
                    "TARJETA" ->{
                        LogTaxisLibres.i(TAG, "Tarjeta Credito")
                        findViewById<TextView>(R.id.txt_forma_pago).text = getString(R.string.tarjeta)
                        findViewById<ImageView>(R.id.icon_method).setImageResource(R.drawable.icon_card)
                    }
                    else -> {
                        LogTaxisLibres.i(TAG, "Efectivo")
                        findViewById<TextView>(R.id.txt_forma_pago).text = getString(R.string.cash)
                        findViewById<ImageView>(R.id.icon_method).setImageResource(R.drawable.icon_cash)
                    }
                }
    }

}
