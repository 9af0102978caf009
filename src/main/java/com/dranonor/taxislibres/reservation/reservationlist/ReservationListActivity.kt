/*
 * Shows the signed-in user's reservations and acts as a relay between the calling screen and the
 * details screen. onCreate builds the adapter over listData and then observes the view model.
 * onResume asks for the list again on every return, so it refreshes after the details screen
 * closes. The observer fills listData in place for the adapter to redraw. The screen finishes with
 * RESULT_OK in two cases: the create button, or a details result that carries "edit_service".
 */
package com.dranonor.taxislibres.reservation.reservationlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.reservation.reservationdetailcreated.ReservationDetailsCreatedActivity

class ReservationListActivity : BaseActivity(){

    private val TAG = ReservationListActivity::class.java.simpleName

    private var adapter : ReservationAdapter? = null

    /**
     * The adapter holds this same list, so it is only cleared and refilled, never reassigned.
     */
    private var listData = arrayListOf<Servicio>()

    private var viewModel: ReservationListViewModel? = null

    companion object{
        const val REQUEST_CODE = 1006

        /**
         * The caller gets the result under REQUEST_CODE, 1006.
         */
        fun onStartActivityForResult(activity: Activity) {
            val intent = Intent(activity, ReservationListActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onResume() {
        super.onResume()
        requestReservationList()
    }

    private fun requestReservationList(){
        // Without a user or a phone number, no request is made and the current rows stay.
        respLogin?.usuario?.let { user ->
            user.celular?.let { celular ->
                viewModel?.getReservationList(celular)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_list)

        makeStatusBarTransparent(this)

        // The adapter is set up first, so the observer has an adapter to notify.
        configRecyclerView()
        configViewModel()

        this.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        this.findViewById<CardView>(R.id.bto_create_reservation).setOnClickListener {
            val result = Intent()
            // The caller reads this action to start creating a reservation.
            result.action = "create_reservation"
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1005: result from the reservation details screen
        if (requestCode == ReservationDetailsCreatedActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val isEditService = data?.hasExtra("edit_service")!!

                if (isEditService){
                    // The details result is handed on unchanged to this screen's caller.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    private fun configViewModel(){
        viewModel = ViewModelProvider(this)[ReservationListViewModel::class.java]

        viewModel?.reservationList()?.observe(this){ response ->
            if (response != null && response.status) {

                // RE03 replaces the rows, and an answer without reservations clears them. Any other
                // response leaves the previous rows shown.
                if (response.statusCode == "RE03" || response.listaRespuestaReserva.isNullOrEmpty()) {
                    listData.clear()
                    // orEmpty lets a null list clear the rows without adding any.
                    listData.addAll(response.listaRespuestaReserva.orEmpty())
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun configRecyclerView(){
        adapter = ReservationAdapter(listData, this)
        this.findViewById<RecyclerView>(R.id.recycler_reservations).adapter = adapter
        adapter?.let { adapter ->
            adapter.onItemClick = { position ->
                ReservationDetailsCreatedActivity.onStartActivityForResult(this, listData[position])
            }
        }
    }
}
