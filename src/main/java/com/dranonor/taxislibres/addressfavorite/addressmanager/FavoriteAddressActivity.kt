/*
 * Shows the user's favorite addresses as a home row followed by a work row, then any custom
 * entries, and lets the user add or delete them. onCreate seeds the list with two placeholders and
 * hands that same ArrayList to the adapter. It then observes the view model's address data and
 * rebuilds the list in place on each update. Clicking an unsaved home or work placeholder, or the
 * add card, opens the autocomplete screen with a mode constant. The remove button goes through a
 * confirmation alert to the view model.
 */
package com.dranonor.taxislibres.addressfavorite.addressmanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.AdminFavoriteViewModel
import com.dranonor.taxislibres.addressfavorite.autocomplete.AutocompleteAddressActivity
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Alerts

class FavoriteAddressActivity : BaseActivity() {
    private val TAG = FavoriteAddressActivity::class.java.simpleName
    /**
     * Home and work are stored, and passed to the autocomplete screen as a mode, under these
     * names; each is paired with the label shown in its row. ADDRESS_DIFF marks a new custom
     * address, and entries named ADDRESS_FRECUENT are left out of this screen.
     */
    companion object {
        const val ADDRESS_HOME = "address_home"
        const val ADDRESS_HOME_NAME = "Casa"
        const val ADDRESS_WORK = "address_work"
        const val ADDRESS_WORK_NAME = "Oficina"
        const val ADDRESS_DIFF = "address_diff"
        const val ADDRESS_FRECUENT = "frecuent_sites"
    }

    private lateinit var recyclerAdapter: FavoriteAddressAdapter
    /**
     * This is the same instance the adapter displays, so it must be changed in place and never
     * reassigned, or the adapter keeps showing the old list.
     */
    var listAddress = ArrayList<ItemFavoriteAddress>()
    private lateinit var viewmodel: AdminFavoriteViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_address)
        makeStatusBarTransparent(this)
        // The adapter is created before the observer is registered because the observer calls
        // notifyDataSetChanged on it.
        configRecyclerView()
        configViewModel()
        action()
        // Starts with the add card shown and the info container hidden until data arrives.
        hideView()
        eventFirebaseAnalytics("menu_favorite_addresses")
    }


    private fun action(){
        findViewById<CardView>(R.id.add_new_address).setOnClickListener {
            AutocompleteAddressActivity().onStartActivity(this, ADDRESS_DIFF)
        }
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    /**
     * Uses only the passed activity as context and reads nothing from this instance, matching the
     * way AutocompleteAddressActivity is started on a fresh instance.
     */
    fun onStartActivity(activity: Activity){
        val intent = Intent(activity, FavoriteAddressActivity::class.java)
        activity.startActivity(intent)
    }

    private fun configRecyclerView(){
        // Two placeholder rows make the home and work slots visible before the first data update.
        listAddress.add(ItemFavoriteAddress(null, ADDRESS_HOME_NAME, "Agregar", false))
        listAddress.add(ItemFavoriteAddress(null, ADDRESS_WORK_NAME, "Agregar", false))
        recyclerAdapter = FavoriteAddressAdapter(listAddress)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_favorite)
        recyclerView.adapter = recyclerAdapter
        // Only a click on row 0 or 1 that is not yet a saved address opens the autocomplete
        // screen. This relies on the observer putting the home row at index 0 and the work row at
        // index 1; other rows, and a position of -1, do nothing.
        recyclerAdapter.onitemClick = {
            LogTaxisLibres.i(TAG,"Position $it")
            if (it == 0 && !listAddress[it].isAddress){
                LogTaxisLibres.i(TAG,listAddress[it].addressName.toString())
                AutocompleteAddressActivity().onStartActivity(this, ADDRESS_HOME)
            }else if (it == 1 && !listAddress[it].isAddress){
                LogTaxisLibres.i(TAG,listAddress[it].addressName.toString())
                AutocompleteAddressActivity().onStartActivity(this, ADDRESS_WORK)
            }
        }
        // Placeholder rows carry a null id, so they never reach the confirmation alert.
        recyclerAdapter.onitemClickRemove = { idAddress, address ->
            if (idAddress != null) {
                alertRemoveAddress(idAddress,address)
            }
        }
    }

    private fun configViewModel(){
        viewmodel = ViewModelProvider(this).get(AdminFavoriteViewModel::class.java)
        viewmodel.getAllAddress().observe(this, { addresses ->
            if (addresses != null){
                // The list is cleared and refilled rather than replaced, which keeps the adapter's
                // reference valid.
                listAddress.clear()
                var isHome = false
                // Every entry stored under the home name becomes a row; if there is none, a
                // placeholder keeps the home slot.
                for (w in addresses){
                    when(w.name){
                        ADDRESS_HOME -> {
                            listAddress.add(ItemFavoriteAddress(w.id, ADDRESS_HOME_NAME, w.address, true))
                            isHome = true
                        }
                    }
                }
                if (!isHome){
                    listAddress.add(ItemFavoriteAddress(null, ADDRESS_HOME_NAME, "Agregar", false))
                }

                var isWork = false
                for (w in addresses){
                    when(w.name){
                        ADDRESS_WORK -> {
                            listAddress.add(ItemFavoriteAddress(w.id, ADDRESS_WORK_NAME, w.address, true))
                            isWork = true
                        }
                    }
                }
                if (!isWork){
                    listAddress.add(ItemFavoriteAddress(null, ADDRESS_WORK_NAME, "Agregar", false))
                }

                // Remaining custom entries follow the fixed slots, and frequent-site entries are
                // skipped entirely.
                for (w in addresses){
                    if (w.name != ADDRESS_WORK && w.name != ADDRESS_HOME && w.name != ADDRESS_FRECUENT){
                        listAddress.add(ItemFavoriteAddress(w.id, w.name, w.address, true))
                    }
                }

                // Exactly four rows, for example home, work and two custom addresses, hides the
                // add card and shows the info container. Three or five rows fall to the else
                // branch, which shows the add card again.
                if (listAddress.size == 4){
                    val cardView = findViewById<CardView>(R.id.add_new_address)
                    cardView.visibility = View.GONE
                    val linear = findViewById<LinearLayout>(R.id.container_info)
                    linear.visibility = View.VISIBLE
                }else{
                    hideView()
                }
                // This is needed because the list was changed in place without per-item
                // notifications.
                recyclerAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun hideView(){
        val cardView = findViewById<CardView>(R.id.add_new_address)
        cardView.visibility = View.VISIBLE
        val linear = findViewById<LinearLayout>(R.id.container_info)
        linear.visibility = View.GONE
    }

    /**
     * Only the positive button calls removeById. The rows on screen are not edited here; they are
     * rebuilt by the observer when the observed data changes.
     */
    private fun alertRemoveAddress(idAddress: Int, address: String){
        Alerts().showMessageAlertBackgroundBlueOrWhite("¿Estás seguro que quieres\nborrar ${address}\n de tus direcciones?",null,R.drawable.icon_check_email, this, object :
            ButtonPositiveNegativeAlert {
            override fun positiveBtn() {
                LogTaxisLibres.i(TAG,"Button positive $idAddress")
                viewmodel.removeById(idAddress)
            }

            override fun negativeBtn() {
                LogTaxisLibres.i(TAG,"Button negative")
            }
        })
    }
}
