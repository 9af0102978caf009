/*
 * Lets the rider choose a tip and returns the choice to the screen that started it. onCreate
 * builds the tip grid, wires the buttons, and then calls showInfo, which reads the incoming cost
 * and tip. That order matters: showInfo looks the tip up in tipValueList and selects it through
 * the adapter, so both must exist first. A tip chosen from the grid or from OtraPropinaActivity is
 * stored in tipSelected. When a cost is known, the screen also shows the cost plus the tip. The
 * request button sends tipSelected back with RESULT_CODE_REQUEST_AGAIN, and cancel and back send
 * RESULT_CODE_NOT_REQUEST with no tip.
 */
package com.dranonor.taxislibres.tip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.otraPropina.OtraPropinaActivity
import com.dranonor.taxislibres.utils.Tools

class TipActivity : AppCompatActivity() {

    private val tipValueList: ArrayList<String> = ArrayList()
    private var adapter: TipAdapter? = null
    /**
     * Stays null when no non-zero cost was passed in, and then addTip leaves the displayed text
     * unchanged.
     */
    private var costServive: Double? = null
    /**
     * Stays null until a tip is chosen; the request button returns it as it stands, even if it is
     * still null.
     */
    private var tipSelected: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.dranonor.taxislibres.R.layout.activity_tip)
        makeStatusBarTransparent()
        configRecycler()
        action()
        showInfo()
    }

    private fun showInfo() {
        val costTotal = intent.getDoubleExtra(EXTRA_IN_COST_TOTAL, 0.0)
        // A missing cost and a cost of exactly 0.0 look the same here, and both show "Taximetro"
        // with the approximate label hidden.
        if(costTotal != 0.0){
            costServive = costTotal
            findViewById<TextView>(com.dranonor.taxislibres.R.id.cost_service).text = Tools().stringToCurrency(costServive.toString())
        } else{
            findViewById<TextView>(com.dranonor.taxislibres.R.id.label_aprox).visibility = View.GONE
            findViewById<TextView>(com.dranonor.taxislibres.R.id.cost_service).text = "Taximetro"
        }

        val tipValue = intent.getDoubleExtra(EXTRA_IN_TIP, 0.0)
        // A missing or zero tip preselects nothing, so the "0" cell is not highlighted at start.
        if(tipValue > 0){
            // The tip is matched as an integer string. For example, 2000.0 becomes "2000" and is
            // found at position 2. selectTip then fires onItemClick, which sets tipSelected and
            // updates the total.
            val positionTip = tipValueList.indexOf(tipValue.toInt().toString())
            if (positionTip >= 0) adapter?.selectTip(positionTip)
            // A custom tip is not in the list: it is chosen as "Otra propina" chooses it.
            else { tipSelected = tipValue; addTip(tipValue) }
        }
    }

    companion object {
        /**
         * The request code under which the caller receives this screen's result; it is paired with
         * the two RESULT_CODE values below.
         */
        const val REQUEST_CODE = 1001
        private const val REQUEST_CODE_OTHER_TIP = 1004
        const val RESULT_CODE_REQUEST_AGAIN = 1002
        const val RESULT_CODE_NOT_REQUEST = 1003
        const val EXTRA_OUT_TIP = "tip_value_selected"
        private const val EXTRA_IN_TIP = "tip_value"
        private const val EXTRA_IN_COST_TOTAL = "cost_total_service"
        fun onStartActivity(activity: Activity, tip: Double?, costTotal: Double?) {
            val intent = Intent(activity, TipActivity::class.java)
            intent.putExtra(EXTRA_IN_TIP, tip)
            intent.putExtra(EXTRA_IN_COST_TOTAL, costTotal)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private fun action() {
        findViewById<ImageButton>(com.dranonor.taxislibres.R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<Button>(com.dranonor.taxislibres.R.id.btn_request_service).setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra(EXTRA_OUT_TIP, tipSelected)
            setResult(RESULT_CODE_REQUEST_AGAIN, returnIntent)
            finish()
        }

        findViewById<Button>(com.dranonor.taxislibres.R.id.btn_other_tip).setOnClickListener {
            // OtraPropinaActivity's answer arrives in onActivityResult under
            // REQUEST_CODE_OTHER_TIP.
            startActivityForResult(Intent(this, OtraPropinaActivity::class.java), REQUEST_CODE_OTHER_TIP)
        }

        findViewById<Button>(com.dranonor.taxislibres.R.id.btn_cancel).setOnClickListener {
            val returnIntent = Intent()
            setResult(RESULT_CODE_NOT_REQUEST, returnIntent)
            finish()
        }
    }

    private fun configRecycler() {
        tipValueList.add("0")
        tipValueList.add("1000")
        tipValueList.add("2000")
        tipValueList.add("3000")
        tipValueList.add("4000")
        tipValueList.add("5000")
        tipValueList.add("6000")
        tipValueList.add("7000")
        tipValueList.add("10000")
        adapter = TipAdapter(tipValueList)
        val recycler = findViewById<RecyclerView>(com.dranonor.taxislibres.R.id.recycler)
        recycler.adapter = adapter
        // Three columns, so the nine values below fill three rows.
        recycler.layoutManager = GridLayoutManager(applicationContext, 3, RecyclerView.VERTICAL, false)
        recycler.setHasFixedSize(true)
        // The callback gets the tapped position and reads the value back from the same list, e.g.
        // position 4 gives 4000.0.
        adapter?.onItemClick = {
            tipSelected = tipValueList[it].toDouble()
            addTip(tipSelected!!)

        }
    }

    private fun addTip(tip: Double) {
        // Worked example: with a cost of 15000 and a tip of 2000, the cost field shows 17000
        // formatted as currency.
        costServive?.let {
            val totalSuggested = it + tip
            findViewById<TextView>(com.dranonor.taxislibres.R.id.cost_service).text = Tools().stringToCurrency(totalSuggested.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The custom tip comes back as currency text, e.g. "$8.500"; only its digits are the value.
        if (requestCode == REQUEST_CODE_OTHER_TIP && resultCode == Activity.RESULT_OK) {
            // For example, "$8.500" filters to "8500" and gives 8500.0.
            tipSelected = data!!.getStringExtra("result")!!.filter { it.isDigit() }.toDouble()
            addTip(tipSelected!!)
        }
    }

    /**
     * Back is treated the same as cancel, so the caller gets RESULT_CODE_NOT_REQUEST and no tip.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(RESULT_CODE_NOT_REQUEST, returnIntent)
        finish()
    }
}
