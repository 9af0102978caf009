/*
 * Shows the tracking detail of one ticket whose number arrives as an intent extra through
 * onStartActivity. onCreate wires the back button, subscribes to the view model's LiveData and
 * hides the main container, then asks the view model to fetch the ticket. When the response
 * arrives, the observer reveals the container and fills the header texts and the list of states
 * from the first ticket returned.
 */
package com.dranonor.taxislibres.psqtracking.tracking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.ticket.Data
import com.dranonor.taxislibres.utils.Tools

import kotlinx.android.synthetic.main.activity_tracking_ticket.*

class TrackingTicketActivity : BaseActivity() {

    var viewModel: TrackingTicketViewModel? = null
    var adapter: TrackingTicketAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_ticket)
        makeStatusBarTransparent(this)

        this.configAction()
        // Must run before getTrackingTicket, because ticket() creates the LiveData that getTickets
        // writes into; without it the fetched result would be dropped.
        this.configViewModel()
        // Stays hidden until a response with at least one ticket arrives, so an empty result
        // leaves the screen blank.
        this.container_main.visibility = View.GONE

        // Without the extra no request is made and the container is never shown.
        if (intent.hasExtra(TRACKING_EXTRA)) {
            val ticketNumber = intent.getStringExtra(TRACKING_EXTRA)!!
            this.getTrackingTicket(ticketNumber)
        }

        eventFirebaseAnalytics("menu_tracking")
    }

    private fun configAction() {
        this.btn_back.setOnClickListener {
            super.onBackPressed()
        }
    }

    private fun configRecyclerView(data: Data) {
        // Each field is optional, and a null one leaves that view with its layout default.
        data.estados?.let {
            adapter = TrackingTicketAdapter(it, this)
            this.recycler.adapter = adapter
            this.recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        }
        data.tipo?.let {
            // Normalises case for display, so "EN PROCESO" becomes "En proceso".
            txt_title_ticket.text = it.toLowerCase().capitalize()
        }
        data.estado?.let {
            txt_state.text = it.toLowerCase().capitalize()
        }
        data.ticket?.let {
            txt_number_ticket.text = "Ticket: $it"
        }
        data.fecha?.let {
            txt_date.text = Tools.parseDate(it)
        }
    }

    private fun configViewModel() {
        viewModel = ViewModelProvider(this).get(TrackingTicketViewModel::class.java)
        viewModel!!.let {
            it.ticket().observe(this, { responseListTickets ->
                // Only the first ticket in the response is displayed; an empty list keeps it hidden.
                responseListTickets?.data?.firstOrNull()?.let { data ->
                    this.container_main.visibility = View.VISIBLE
                    this.configRecyclerView(data)
                }
            })
        }
    }

    private fun getTrackingTicket(ticketNumber: String) {
        viewModel!!.getTickets(ticketNumber)
    }

    companion object {
        private const val TRACKING_EXTRA = "ticketNumber"
        fun onStartActivity(activity: Activity, ticketNumber: String) {
            val intent = Intent(activity, TrackingTicketActivity::class.java)
            intent.putExtra(TRACKING_EXTRA, ticketNumber)
            activity.startActivity(intent)
        }
    }
}
