/*
 * Lets a rider choose the reason for a complaint about a trip and send it as a ticket.
 * startActivity passes the trip details as a Serializable extra, and saveDetailServices reads them
 * back into responseServiceDetails. onCreate builds the list before the view model because the
 * incidence observer calls the lateinit recyclerAdapter. The view model's incidence list is
 * appended to listIncidence, which the adapter also holds, and a row tap stores that row's id in
 * idIncidencia. The report button then calls createTicket, and the ticket observer shows either
 * the thank-you alert or a retry message.
 */
package com.dranonor.taxislibres.psqtracking.createpqs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.psqtracking.createpqs.model.DataList
import com.dranonor.taxislibres.psqtracking.createpqs.model.RequestCreateTicket
import com.dranonor.taxislibres.psqtracking.listticket.ListTicketCreatedActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.utils.Alerts
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_incidence_selection.*

class IncidenceSelectionActivity : BaseActivity() {

    private val TAG: String = IncidenceSelectionActivity::class.java.simpleName
    private lateinit var recyclerAdapter: IncidenceSelectionAdapter
    private var incidenceSelectionViewModel: IncidenceSelectionViewModel? = null
    private var listIncidence: ArrayList<DataList> = arrayListOf()
    private var responseServiceDetails: ResponseServiceDetails? = null
    var idIncidencia: String? = null

    companion object {
        /**
         * The extra is added only when responseServiceDetails is not null, so the screen can open
         * with no trip; saveDetailServices checks hasExtra for that case.
         */
        fun startActivity(activity: Activity, responseServiceDetails: ResponseServiceDetails?) {
            val intent = Intent(activity, IncidenceSelectionActivity::class.java)
            responseServiceDetails?.let {
                intent.putExtra("responseServiceDetail", it)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incidence_selection)
        // Establecemos la barra de estado trinsparente
        makeStatusBarTransparent(this)
        // Configuracion del recycler
        configRecyclerView()
        // Config ViewModel
        configViewmodel()
        // Guardar los detalles del servicio seleccionado
        saveDetailServices()
        //region Button Back
        btn_back_incidence.setOnClickListener {
            // This calls BaseActivity's back handling directly, skipping any override of
            // onBackPressed in this class.
            super.onBackPressed()
        }
        //endregion

        //region Button Report
        btn_report.setOnClickListener {
            // idIncidencia is set only by the adapter click callback in configRecyclerView, so the
            // report cannot be sent until a row has been tapped.
            if (idIncidencia == null) {
                showAlertMessage("Debes seleccionar el motivo de la solicitud", this)
                return@setOnClickListener
            }
            showAlertDialog("Creando solicitud de pqs", this)
            // The result comes back through the ticket observer in configViewmodel, which calls
            // hideAlertProgress first.
            createTicket()
        }
        //endregion
    }

    /**
     * ## Configuracion del ViewModel
     */
    private fun configViewmodel() {
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        incidenceSelectionViewModel = ViewModelProvider(this).get(IncidenceSelectionViewModel::class.java)

        // If incidenceList() returns null nothing is observed. Each non-empty emission is appended
        // to the same list the adapter holds, so notifyDataSetChanged is enough to redraw it.
        incidenceSelectionViewModel!!.incidenceList()?.observe(this, Observer {
            it?.let { incidenceList ->
                incidenceList.data?.let { data ->
                    if(data.isNotEmpty()) {
                        listIncidence.addAll(data)
                        recyclerAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // The request is sent after the observer is attached, so the loaded list reaches it.
        incidenceSelectionViewModel!!.requestIncidenceList()
        
        incidenceSelectionViewModel!!.ticket()?.observe(this, Observer {
            hideAlertProgress()
            if(it != null){
                // Only a response with status "OK" counts as success. A null response or any other
                // status shows the same retry message.
                if (it.status != null && it.status == "OK") {
                    eventFirebaseAnalytics("request_create_ticket")

                    val listener = object : BaseActivity.ButtonPositiveNegativeAlert {
                        override fun positiveBtn() {
                            // This activity finishes before the ticket list opens, so pressing
                            // back from that list does not return to this form.
                            finish()
                            ListTicketCreatedActivity.onStartActivity(this@IncidenceSelectionActivity, true)
                        }

                        override fun negativeBtn() {}

                    }
                    Alerts().showMessageAlertBackgroundBlueOrWhite(
                        "Gracias por contarnos\nel inconveniente.",
                        "El area encargada ya esta\n al tanto de tu proceso y pronto\nte daremos una respuesta",
                        R.drawable.send_ok,
                        this,
                        withCallback = listener,
                        btnCancelHide = true
                        )

                }else {
                    showAlertMessage("No hemos creado el ticket por favor intentalo de nuevo.", this)
                }
            }else {
                showAlertMessage("No hemos creado el ticket por favor intentalo de nuevo.", this)
            }
        })
    }

    /**
     * ## Configuracion del RecyclerView
     */
    private fun configRecyclerView() {
        recyclerAdapter = IncidenceSelectionAdapter(listIncidence)
        incidence_list.layoutManager = LinearLayoutManager(this)
        incidence_list.adapter = recyclerAdapter
        // The adapter records the selected position and redraws rows on its own. This callback
        // only stores the chosen id for the report button.
        recyclerAdapter.onitemClick = {
            idIncidencia = it.id
            recyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * ## Intent para obtener lo detalles del servicio seleccionado
     */
    private fun saveDetailServices() {
        if (intent.hasExtra("responseServiceDetail")) {
            intent.extras?.let {
                // The cast throws if the extra holds a different Serializable type.
                val details: ResponseServiceDetails = it.getSerializable("responseServiceDetail") as ResponseServiceDetails
                responseServiceDetails = details
                LogTaxisLibres.i(TAG, "details -> $responseServiceDetails")
            }
        }
    }

    /**
     * ## Request para crear el ticket en el back
     */
    private fun createTicket() {
        val mensajeDetalle = txt_extra_info.text.toString()
        val usuario = respLogin?.usuario
        val idMedio = medioPago()
        val (date, hour) = dateFormat()
        // With no trip details, id becomes the text "null" and the coordinate strings become
        // "null,null", because Kotlin string templates and toString print null that way.
        val id = responseServiceDetails?.id.toString()
        val origen = "${responseServiceDetails?.latitud},${responseServiceDetails?.longitud}"
        val destino = "${responseServiceDetails?.latitudDestino},${responseServiceDetails?.longitudDestino}"
        // The user fields come from respLogin, which belongs to BaseActivity. The trip fields come
        // from responseServiceDetails and the reason from idIncidencia. Mode, requester type and
        // the id fields are fixed text.
        val request = RequestCreateTicket(
            mode = "create",
            archivo = null,
            description = mensajeDetalle,
            nombre = usuario?.nombre,
            apellidos = usuario?.nombre,
            email = usuario?.email,
            direccion = responseServiceDetails?.direccionPrincipal,
            celular = usuario?.celular,
            tipo_solicitante = "viajero",
            id_tipo = idIncidencia,
            placa = responseServiceDetails?.placaAutomovilAsignado,
            lugar = responseServiceDetails?.direccionPrincipal,
            fecha = date,
            hora = hour,
            id_origen = "7",
            id_origen_taxi = "3",
            id_medio = idMedio,
            lugar_inicial = responseServiceDetails?.direccionPrincipal,
            lugar_final = responseServiceDetails?.direccionDestino,
            conductor = responseServiceDetails?.nombreConductorAsignado,
            id_aplicacion = "2",
            tercero_nombre = null,
            tercero_documento = null,
            idServicio = id,
            coordes_origen = origen,
            coordes_destino = destino
        )
        // The safe call only skips the request if configViewmodel has not run yet, and onCreate
        // always runs it first.
        incidenceSelectionViewModel?.createTicket(request)
        LogTaxisLibres.i(TAG, "Ticket solicitado -> $request")
    }

    /**
     * ## Funcion para dar formato a la fecha
     */
    private fun dateFormat(): Pair<String, String> {
        var simpleDateFormat = "yyyy-MM-dd/HH:mm"
        // Without a service date, the ticket goes with an empty date and hour.
        val fecha = responseServiceDetails?.fecha ?: return Pair("", "")
        // The result has the form "yyyy-MM-dd/HH:mm".
        val date: String = DateFormat.format(simpleDateFormat, fecha).toString()
        // Splitting at the single "/" gives the day part and the hour part. If the pattern changed
        // to have no "/", destructuring would throw.
        val (day, hour) = date.split("/")
        return Pair(day, hour)
    }

    /**
     * ## Medio de Pago
     */
    fun medioPago(): String {
        // Maps the trip's payment method to the medium id sent in id_medio; for example "EFECTIVO"
        // gives "1". A null or unknown value gives "".
        when(responseServiceDetails?.medioPago){
            "TARJETA" -> return "2"
            "EFECTIVO" -> return "1"
            "VALE" -> return "3"
            else ->  return ""
        }
    }
}
