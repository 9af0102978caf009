/*
 * Screen that lists a contact phone number for each city and starts a call when a row is tapped.
 * configRecycler builds a fixed list, gives it to CallUsAdapter and connects the adapter's click
 * callback to CallFromApp.call. Permission results that carry CallFromApp's call-phone request
 * code come back through onRequestPermissionsResult, which opens a settings alert when the first
 * result is a denial. Both the back button and the toolbar home item go back.
 */
package com.dranonor.taxislibres.contact

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.tools.ExtraTools
import com.dranonor.taxislibres.utils.CallFromApp

class ContactActivity : BaseActivity() {

    private var adapter: CallUsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        makeStatusBarTransparent(this)
        eventFirebaseAnalytics("menu_contact_us")
        // The list is built inline and never changes after this.
        configRecycler()
        action()
    }

    private fun action(){
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
    }

    private fun configRecycler(){
        val listPhoneNumbers = arrayListOf<DataCallUs>()
        listPhoneNumbers.add(DataCallUs("0310000001","Bogotá"))
        listPhoneNumbers.add(DataCallUs("0320000002","Cali"))
        listPhoneNumbers.add(DataCallUs("0340000003","Medellin"))
        listPhoneNumbers.add(DataCallUs("0370000004","Bucaramanga"))
        listPhoneNumbers.add(DataCallUs("3500000005","Barranquilla"))
        // Several cities share one number, and each still gets its own row, so tapping any of them
        // dials that shared number.
        listPhoneNumbers.add(DataCallUs("3500000005","Cartagena"))
        listPhoneNumbers.add(DataCallUs("3500000005","Santa Marta"))
        listPhoneNumbers.add(DataCallUs("0370000006","Cúcuta"))
        listPhoneNumbers.add(DataCallUs("3500000005","Manizales"))
        adapter = CallUsAdapter(listPhoneNumbers)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // The list never changes size, so RecyclerView can skip re-measuring itself when items
        // change.
        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        // It is assigned after the adapter is attached, which works because the callback is only
        // read when a row is tapped.
        adapter?.onItemClick = {phoneNumber -> CallFromApp.call(this, phoneNumber)  }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CallFromApp.MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // Only a non-empty result whose first entry is a denial shows the alert; a grant or an
            // empty array does nothing here.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ExtraTools.alertSettings(this, getString(R.string.message_permission_call))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home triggers back navigation but still falls through, so the method returns
            // whatever super returns.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
