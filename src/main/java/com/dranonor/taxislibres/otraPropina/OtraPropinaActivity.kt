/*
 * Screen where the user types a tip amount, which it hands back to the launching activity through
 * setResult. The back button closes it without setting a result.
 */
package com.dranonor.taxislibres.otraPropina

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity

import kotlinx.android.synthetic.main.activity_otra_propina.*

class OtraPropinaActivity : BaseActivity() {
    private var TAG = OtraPropinaActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otra_propina)
        makeStatusBarTransparent(this@OtraPropinaActivity)
        btn_check.setOnClickListener {
            // Only the raw text is checked, so an empty field shows a toast and keeps the screen
            // open.
            if (edit_tip.text.toString().isNotEmpty()) {
                val intent = Intent()
                // Spaces are stripped from the currency text before it goes back under the
                // "result" extra.
                intent.putExtra("result", edit_tip.getCurrencyText().replace(" ",""))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                Toast.makeText(applicationContext, "Por favor escribe un valor", Toast.LENGTH_LONG).show()
            }
        }

        btn_back_propina.setOnClickListener {
            // setResult is never called on this path, so the caller receives RESULT_CANCELED.
            super.onBackPressed()
        }

        eventFirebaseAnalytics("menu_other_tip")
    }
}
