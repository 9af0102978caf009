/*
 * Binds paged service-history records into list rows. Paging supplies each Content, and
 * onBindViewHolder formats its date, addresses, amount and payment method into the row's views. A
 * click on the row passes that record to onItemClick. REPO_COMPARATOR lets the paging diff treat
 * records with the same id as one row, and rebinds that row only when the record as a whole
 * differs.
 */
package com.dranonor.taxislibres.history.paging

import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.main.mainkt.PaymentMethod
import com.dranonor.taxislibres.utils.Tools
import com.dranonor.taxislibres.voucher.voucherkt.ui.inflate

class ServiceHistoryAdapter : PagingDataAdapter<Content, ServiceHistoryAdapter.ServiceHistoryViewHolder>(REPO_COMPARATOR) {

    private var TAG: String = ServiceHistoryAdapter::class.java.simpleName

    /**
     * Set by the host screen; while it is null, clicking a row does nothing.
     */
    var onItemClick: ((Content) -> Unit)? = null

    override fun onBindViewHolder(holder: ServiceHistoryViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet, in which case nothing is
        // rebound and the row keeps whatever it showed before.
        val repoItem = getItem(position)

        repoItem?.let {
            val fecha = repoItem.fecha
            // The pattern gives the full weekday name, a two-digit day, the full month name and a
            // four-digit year in the device locale; capitalize then upper-cases only the first
            // letter of the weekday.
            val fechaService = DateFormat.format("EEEE dd MMMM yyyy", fecha).toString()
            val fechaFormatted = fechaService.capitalize()

            val propina = repoItem.propina

            with(holder) {
                //fecha
                val fecha = itemView.findViewById<TextView>(R.id.fecha_servicio)
                fecha.text = fechaFormatted
                //origen
                val origen = itemView.findViewById<TextView>(R.id.address_service)
                // Lower-casing the whole address before capitalizing turns "CALLE 10" into "Calle
                // 10".
                origen.text = repoItem.direccionPrincipal.toLowerCase().capitalize()
                //destino
                val destino = repoItem.direccionDestino
                if(destino != null) {
                    val destinoTV = itemView.findViewById<TextView>(R.id.destino_service)
                    destinoTV.text = destino.toLowerCase().capitalize()
                } else {
                    // Cleared explicitly because rows are recycled, so without this a previous
                    // record's destination would stay visible.
                    itemView.findViewById<TextView>(R.id.destino_service).text = ""
                }
                val costo = repoItem.costo
                var valorService: String? = null
                if (costo != null) {
                    valorService = costo.toString()
                    valorService = Tools().stringToCurrency(valorService)
                }
                // With both costo and propina present, the total shows their sum. Without costo,
                // total_servicio is left empty.
                if (propina != null && valorService != null) {
                    // costo cannot be null here because valorService is only set when costo is;
                    // e.g. costo 10000 plus propina 2000 formats the sum 12000 as currency.
                    val costoMasPropina = costo?.plus(propina).toString()
                    val costoPropinaFormatted = Tools().stringToCurrency(costoMasPropina)
                    val valorServiceTV = itemView.findViewById<TextView>(R.id.total_servicio)
                    valorServiceTV.text = costoPropinaFormatted
                } else if (valorService != null) {
                    val valorServiceTV = itemView.findViewById<TextView>(R.id.total_servicio)
                    valorServiceTV.text = valorService
                } else {
                    // Cleared for the same recycling reason as the destination.
                    itemView.findViewById<TextView>(R.id.total_servicio).text = ""
                }
                //medio de pago
                val medioPago = repoItem.medioPago
                val aproxCash = itemView.findViewById<TextView>(R.id.txt_aprox)
                // Reset to GONE on every bind so a recycled row from a cash record does not keep
                // the approximation label; it shows only when medioPago equals the CASH value.
                aproxCash.visibility = View.GONE
                if (medioPago == PaymentMethod.CASH.value) {
                    aproxCash.visibility = View.VISIBLE
                }
                val medioPagoTextView = itemView.findViewById<TextView>(R.id.medio_pago)
                // When medioPago is null the chain yields null, which leaves this TextView empty.
                medioPagoTextView.text =medioPago?.toLowerCase()?.capitalize()


                // A new listener is set on each bind and captures this record, so a recycled view
                // always reports the record it currently shows.
                itemView.setOnClickListener {
                    this@ServiceHistoryAdapter.onItemClick?.invoke(repoItem)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceHistoryViewHolder {
        return ServiceHistoryViewHolder(parent.inflate(R.layout.item_service_history, false))
    }

    inner class ServiceHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private val REPO_COMPARATOR = object : DiffUtil.ItemCallback<Content>() {
            // Identity is the id alone, so an edited record with the same id is treated as the
            // same row.
            override fun areItemsTheSame(oldItem: Content, newItem: Content): Boolean =
                oldItem.id == newItem.id

            // Relies on Content's equals to decide whether the row must be rebound.
            override fun areContentsTheSame(oldItem: Content, newItem: Content): Boolean =
                oldItem == newItem
        }
    }
}
