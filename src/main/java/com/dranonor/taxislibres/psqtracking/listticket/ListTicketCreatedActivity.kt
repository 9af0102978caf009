/*
 * Shows the signed-in user's tickets in a list and a card summarising the last stored service,
 * both fed by ListTicketViewModel. onCreate wires the adapter first and then observes the view
 * model, so ticket results appended to listTickets reach an adapter that already shares that list.
 * The summary card opens IncidenceSelectionActivity with details rebuilt from the stored service.
 * A list row opens TrackingTicketActivity for its ticket, and another card opens the service
 * history.
 */
package com.dranonor.taxislibres.psqtracking.listticket

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.history.paging.ServiceHistoryActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.model.ticket.Data
import com.dranonor.taxislibres.model.ticket.ResponseListTickets
import com.dranonor.taxislibres.psqtracking.createpqs.IncidenceSelectionActivity
import com.dranonor.taxislibres.psqtracking.tracking.TrackingTicketActivity
import com.dranonor.taxislibres.utils.Tools

class ListTicketCreatedActivity : BaseActivity() {
    private val TAG = ListTicketCreatedActivity::class.java.simpleName

    var adapter: TicketsAdapter? = null
    /**
     * Shared by reference with TicketsAdapter, so new items are added here and then announced with
     * notifyDataSetChanged rather than handed to the adapter.
     */
    var listTickets: ArrayList<Data> = arrayListOf()
    var viewModel: ListTicketViewModel? = null
    /**
     * Null until the stored-service observer emits a value; until then a tap on the last-service
     * card does nothing.
     */
    var serviceBd: ServiceBd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_ticket_created)
        makeStatusBarTransparent()
        // Must run before configViewModel so that adapter is already set when the first ticket
        // response is observed; otherwise the safe-call notifyDataSetChanged would be skipped.
        configRecyclerView()
        configViewModel()
        configAction()
        eventFirebaseAnalytics("menu_ticket_list")
    }

    private fun configAction() {
        this.findViewById<CardView>(R.id.card_last_service).setOnClickListener {
            // The numeric fields are converted with toInt, and three positions are passed as null.
            this.serviceBd?.let {
                // Builds the service details from the last stored service
                val details = ResponseServiceDetails(
                    it.id?.toInt(),
                    it.marcaAutomovilAsignado,
                    it.promedioConductorAsignado?.toInt(),
                    it.costo?.toInt(),
                    it.direccionDestino,
                    it.direccionPrincipal,
                    it.estado,
                    it.fecha,
                    null,
                    it.medioPago,
                    it.nombreConductorAsignado,
                    it.placaAutomovilAsignado,
                    it.propina?.toInt(),
                    null,
                    it.latitud,
                    it.latitudDestino,
                    it.longitud,
                    it.longitudDestino,
                    it.numeroVale,
                    null
                )
                IncidenceSelectionActivity.startActivity(this, details)
            }
        }

        this.findViewById<CardView>(R.id.card_service_history).setOnClickListener {
            ServiceHistoryActivity().onStartActivity(this)
        }
        this.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    //CONFIG VIEW MODEL
    private fun configViewModel() {
        viewModel = ViewModelProvider(this)[ListTicketViewModel::class.java]
        // Observing tickets() first creates its LiveData; getTickets, called at the end of this
        // method, only stores its result if that LiveData already exists.
        viewModel!!.tickets().observe(this) { responseListTickets: ResponseListTickets? ->
            responseListTickets?.let {
                it.data?.let { data ->
                    if (data.isNotEmpty()) {
                        // Appends rather than replaces, so each non-empty emission adds its items
                        // after the ones already shown.
                        listTickets.addAll(data)
                        adapter?.notifyDataSetChanged()
                    } else {
                        // Only an empty data list shows the not-found view; a null response or
                        // null data leaves the screen unchanged.
                        this.findViewById<LinearLayout>(R.id.view_tickets_not_founded).visibility =
                            View.VISIBLE
                    }
                }
            }
        }
        viewModel!!.getService().observe(this){
            it?.let {
                this.serviceBd = it
                // fecha is read as epoch milliseconds and formatted as weekday, day, month name
                // and year, and replacing "/" puts the word de in place of both slashes. A null
                // fecha leaves the text null.
                this.findViewById<TextView>(R.id.txt_date).text = it.fecha?.toLong()?.let { millis ->
                    DateFormat.format("EEEE dd / MMMM yyyy", millis).toString().replace("/", "de")
                }
                this.findViewById<TextView>(R.id.txt_address_origin).text = it.direccionPrincipal
                this.findViewById<TextView>(R.id.txt_address_destination).text = it.direccionDestino
                // The payment method is lowercased and then capitalized, so "EFECTIVO" is shown as
                // "Efectivo".
                this.findViewById<TextView>(R.id.txt_cost_paymen_method).text = "${Tools().stringToCurrency(it.costo.toString())} / ${it.medioPago?.toLowerCase()?.capitalize()}"
            }?: run {
                //cuando no hay servicio guardado, se oculta el card de último servicio
                this.findViewById<CardView>(R.id.card_last_service).visibility = View.GONE

            }

        }
        // respLogin comes from BaseActivity. With no user, nothing is requested, the list stays
        // empty and the not-found view stays hidden.
        respLogin?.usuario?.let { this.viewModel?.getTickets(it.celular) }
    }

    private fun configRecyclerView() {
        this.adapter = TicketsAdapter(listTickets)
        this.findViewById<RecyclerView>(R.id.recycler_tickets).apply {
            adapter = this@ListTicketCreatedActivity.adapter
        }
        // The position indexes listTickets, which is the adapter's own list. Rows whose ticket is
        // null do not open tracking.
        adapter?.onItemClick = { position ->
            listTickets[position].ticket?.let {
                TrackingTicketActivity.onStartActivity(this, it)
            }
        }
    }

    companion object {
        /**
         * When clearStack is true, CLEAR_TOP finishes any activities above an existing instance of
         * this screen, and NEW_TASK is added as well; otherwise a new instance is pushed normally.
         */
        fun onStartActivity(activity: Activity, clearStack: Boolean = false) {
            val intent = Intent(activity, ListTicketCreatedActivity::class.java).apply {
                if (clearStack) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            activity.startActivity(intent)

        }
    }
}
