/*
 * Lets the user pick an address by typing a search, using the current GPS address, or opening a
 * map, then hands the chosen location to ConfirmLocationActivity. Each keystroke goes to
 * AutocompleteAddressViewModel, whose address-list LiveData refills the list shown by
 * AutocompleteAddressAdapter. Tapping a suggestion asks the view model to fetch that place, and
 * its location LiveData then opens the confirmation screen. The launching intent's action is read
 * once and forwarded to both the map and confirmation screens, and a successful confirmation
 * result closes this activity.
 */
package com.dranonor.taxislibres.addressfavorite.autocomplete

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.ConfirmLocationActivity
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.selectLocation.SelectLocationOnMapActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.google.android.libraries.places.api.Places

open class AutocompleteAddressActivity : BaseActivity() {

    var viewMenuHome :View? = null
    var viewMenuOffice :View? = null
    var recycler:RecyclerView? = null
    var openMap:View? = null
    protected var viewModel: AutocompleteAddressViewModel? = null
    private var adapter: AutocompleteAddressAdapter? = null
    /**
     * The adapter is built from this list, and the observer replaces its contents in place before
     * notifying the adapter.
     */
    private var listAddress: ArrayList<AddressModel> = ArrayList()
    private var TAG = AutocompleteAddressActivity::class.java.simpleName
    /**
     * The launching intent's action, copied in action() and passed on to every screen opened from
     * here.
     */
    private var action:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autocomplete_address)
        makeStatusBarTransparent(this)
        Places.initialize(this, "YOUR_GOOGLE_PLACES_API_KEY")
        // The view model must exist before configRecycler and configEditText, whose callbacks
        // dereference it with !!.
        configViewModel()
        configRecycler()
        configEditText()

        viewMenuHome = findViewById(R.id.menu_home)
        viewMenuOffice = findViewById(R.id.menu_office)
        recycler  = findViewById(R.id.list_frecuent_site)
        openMap = findViewById(R.id.btn_open_map)
        // These lookups must come first, because action() and hideMenuHomeOffice act on openMap
        // and the menu views only if they are non-null.
        action()

        hideMenuHomeOffice()

        eventFirebaseAnalytics("menu_enter_address")
    }

    private fun hideMenuHomeOffice() {
        viewMenuHome?.visibility = View.GONE
        viewMenuOffice?.visibility = View.GONE
        recycler?.visibility = View.GONE
    }

    private fun action(){
        action = intent.action
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            super.onBackPressed()
        }
        openMap?.setOnClickListener {
            SelectLocationOnMapActivity.onStartActivity(this@AutocompleteAddressActivity,action!!)
        }
        findViewById<LinearLayout>(R.id.btn_location_gps).setOnClickListener {
            val addressLocationGps = Aplicacion.getAddressLocationGps()
            // The GPS shortcut opens confirmation only when the address, latitude, longitude and
            // city are all present; otherwise the tap does nothing.
            if (addressLocationGps?.address != null && addressLocationGps.lat != null && addressLocationGps.lng != null && addressLocationGps.city != null){
                openConfirmLocation(addressLocationGps.address,addressLocationGps.lat,addressLocationGps.lng,addressLocationGps.city,action)
            }
        }
        val addressLocationGps = Aplicacion.getAddressLocationGps()
        // The same four-field check decides at startup whether the GPS row shows the address or is
        // hidden.
        if (addressLocationGps?.address != null && addressLocationGps.lat != null && addressLocationGps.lng != null && addressLocationGps.city != null){
            // Usuario con gps encendido
            val txtAddress = findViewById<TextView>(R.id.txt_address)
            txtAddress.text = Aplicacion.getAddressLocationGps()?.address
        }else{
            // Usuario con gps apagado
            findViewById<LinearLayout>(R.id.btn_location_gps).visibility = View.GONE
        }
    }

    /**
     * The given action is stored on the intent and is what action() later reads back into the
     * action field.
     */
    fun onStartActivity(activity: Activity,action:String?){
        val intent = Intent(activity,AutocompleteAddressActivity::class.java)
        intent.action = action
        activity.startActivity(intent)
    }

    private fun configRecycler(){
        adapter = AutocompleteAddressAdapter(listAddress)
        findViewById<RecyclerView>(R.id.recycler_view_address).adapter = adapter
        // ONCLICK list address
        adapter!!.onItemClick = {
            LogTaxisLibres.i(TAG,"AddressModel $it")
            viewModel!!.requestFetchPlace(it)
        }
    }

    private fun configEditText(){
        findViewById<EditText>(R.id.edit_address).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Every edit sends the whole current text, including an empty string after the
                // field is cleared.
                viewModel!!.getListAddress(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Subclasses may override this, but viewModel must still be assigned, since later setup
     * dereferences it with !!.
     */
    protected open fun configViewModel(){
        viewModel = ViewModelProvider(this)[AutocompleteAddressViewModel::class.java]
        viewModel!!.listAddress()!!.observe(this) {
            // A null list empties the suggestions instead of leaving stale ones on screen.
            if (it != null){
                listAddress.clear()
                listAddress.addAll(it)
                adapter?.notifyDataSetChanged()
            }else{
                listAddress.clear()
                adapter?.notifyDataSetChanged()
            }
        }
        observerAddressSelected()
    }

    protected open fun observerAddressSelected(){
        // Each emitted location opens a confirmation screen, so every fetched place leads to one
        // launch.
        viewModel!!.getAddressLocation()!!.observe(this){
            openConfirmLocation(it.address,it.lat,it.lon,it.city,action)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful confirmation ends this screen too, so the user returns past it.
        if (requestCode == ConfirmLocationActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            finish()
        }else if(requestCode == 1001 && resultCode == RESULT_OK){
            // Obtener la dirección seleccionada
            val address = data?.getStringExtra("addressOrigen")
            // Because getDoubleExtra falls back to 0.0, lat and lng are null only when data is
            // null; missing extras give 0.0.
            val lat = data?.getDoubleExtra("latitud",0.0)
            val lng = data?.getDoubleExtra("longitud",0.0)
            // A missing city becomes an empty string rather than null.
            val city = data?.getStringExtra("city") ?:""
            if (address != null && lat != null && lng != null) {
                openConfirmLocation(address,lat,lng,city,action)
            }
        }
    }

    private fun openConfirmLocation(address: String, lat: Double, lon: Double, city: String?, action: String?){
        // The confirmation screen is started through an instance method, so a throwaway instance
        // is created only to call it.
        val confirmLocationActivity = ConfirmLocationActivity()
        confirmLocationActivity.onStartActivity(this, address,lat,lon,city,action)
    }
}
