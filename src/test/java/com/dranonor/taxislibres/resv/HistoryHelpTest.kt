/*
 * Covers ride history, service details and the help centre, plus PqsRecorder, which copies the
 * app's calls to the backend while keeping their query fields. Each test gets a new rider phone in
 * @Before, and rides come from finishedRide(), whose details are read from the backend to build
 * the expected texts. History rows are checked both on screen and in the Room history database,
 * where they are paged newest first. Details are checked both on screen and in their own Room
 * cache. Ticket tests create a report through the incidence screen or straight through the
 * repository, then follow it into the ticket list and the tracking timeline. Calls are recorded
 * only while a PqsRecorder is open.
 */
package com.dranonor.taxislibres.resv

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.history.dbservicehistoryroom.ServicesHistoryRoomDatabase
import com.dranonor.taxislibres.history.paging.ServiceHistoryActivity
import com.dranonor.taxislibres.history.paging.ServiceHistoryAdapter
import com.dranonor.taxislibres.historyservicedetails.DetailHistoryActivity
import com.dranonor.taxislibres.historyservicedetails.ServiceDetailsViewModel
import com.dranonor.taxislibres.historyservicedetails.dbservicedetails.ServiceDetailsRoomDataBase
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails
import com.dranonor.taxislibres.psqtracking.createpqs.IncidenceSelectionActivity
import com.dranonor.taxislibres.psqtracking.createpqs.model.RequestCreateTicket
import com.dranonor.taxislibres.psqtracking.listticket.ListTicketCreatedActivity
import com.dranonor.taxislibres.psqtracking.tracking.TrackingTicketActivity
import com.dranonor.taxislibres.psqtracking.tracking.TrackingTicketViewModel
import com.dranonor.taxislibres.repository.RepositoryServiceDataBase
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import com.dranonor.taxislibres.utils.Tools
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread
import androidx.paging.PagingSource
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder

/** Service history, service details, and the help centre's tickets. */
@RunWith(RobolectricTestRunner::class)
class HistoryHelpTest {

    private lateinit var phone: String

    @Before fun rider() { phone = freshRider() }

    /**
     * Reads a service's details from the backend; the call must not return null.
     */
    private fun details(id: Int): ResponseServiceDetails = runBlocking { RepositoryTaxisLibres().getServiceDetails(id.toString()) }!!

    /**
     * Waits until the list has a child view and returns the first one.
     */
    private fun firstRow(list: RecyclerView): View {
        waitFor { list.childCount > 0 }
        return list.getChildAt(0)
    }

    @Test
    fun historyShowsFinishedRidesPagedIntoRoom() {
        val ride = details(finishedRide())
        val history = drawer(startMain(), R.id.nav_history)
        assertTrue(history is ServiceHistoryActivity)
        val row = firstRow(history.findViewById(R.id.recyclerServiceHistory))
        fun field(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals("Calle 26 # 13-19", field(R.id.address_service))
        // The shown total is expected to be the ride cost plus 2000, in Tools' currency format; a
        // cost of 10000 would be shown as the formatted 12000.
        assertEquals(Tools().stringToCurrency("${ride.costo!! + 2000}"), field(R.id.total_servicio))
        assertEquals("Efectivo", field(R.id.medio_pago))
        // The approximate marker shows on a finished ride's row.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txt_aprox).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.container_message).visibility)
        // Paging the history also saves its rows in Room; after one ride only that ride's id is
        // saved.
        val saved = runBlocking { ServicesHistoryRoomDatabase.getDatabase(app).serviceSimpleDao().getServices(20, 0) }
        assertEquals(listOf(ride.id), saved.map { it.id })
    }

    @Test
    fun rowsBeforeTheShownPageComeWithoutRepeats() {
        val dao = ServicesHistoryRoomDatabase.getDatabase(app).serviceSimpleDao()
        runBlocking {
            // Thirty rows with ids 1 to 30, where the second field grows with the id, so id 30
            // holds the largest value.
            dao.insertAll((1..30).map { Content(it, 1_000L * it, "Calle $it", null, 10000, 0, "EFECTIVO") })
            val source = dao.getListService()
            // A refresh at key 10 with a load size of 20 gives one page; the prepend before it
            // must bring the rest, so both pages together run from 30 down to 1 with no id twice.
            val shown = source.load(PagingSource.LoadParams.Refresh(10, 20, false)) as PagingSource.LoadResult.Page
            val before = source.load(PagingSource.LoadParams.Prepend(shown.prevKey!!, 20, false)) as PagingSource.LoadResult.Page
            assertEquals((30 downTo 1).toList(), (before.data + shown.data).map { it.id })
            // A null prevKey on the earlier page means the list's start was reached.
            assertEquals(null, before.prevKey)
        }
    }

    @Test
    fun anEmptyHistoryShowsTheMessage() {
        val history = drawer(startMain(), R.id.nav_history)
        // With no rides the message container becomes visible.
        waitFor { history.findViewById<View>(R.id.container_message).visibility == View.VISIBLE }
    }

    @Test
    fun detailsOfAHistoryRowAreCachedAndReportOpensTheIncident() {
        val ride = details(finishedRide())
        val history = drawer(startMain(), R.id.nav_history)
        firstRow(history.findViewById(R.id.recyclerServiceHistory)).performClick()
        // Tapping a history row opens the details screen.
        val detail = startNext()
        assertTrue(detail is DetailHistoryActivity)
        waitFor { detail.findViewById<View>(R.id.container_details_service).visibility == View.VISIBLE }
        assertEquals("ID servicio: ${ride.id}", detail.text(R.id.id_servicio))
        assertEquals("Calle 26 # 13-19", detail.text(R.id.origin_detail))
        // Plate and vehicle id are shown together, joined by " - ".
        assertEquals("${ride.placaAutomovilAsignado} - ${ride.automovilAsignadoId}", detail.text(R.id.plate_brand))
        assertEquals("Efectivo", detail.text(R.id.pay_method))
        assertEquals(Tools().stringToCurrency("${ride.costo!! + 2000}"), detail.text(R.id.total_service))
        // The service value is the cost alone, while the total adds 2000.
        assertEquals(Tools().stringToCurrency("${ride.costo}"), detail.text(R.id.txt_valor_servicio_detalle))
        var cached: List<ResponseServiceDetails> = emptyList()
        // The cache query runs on its own thread and joins, since Room does not allow a blocking
        // DAO query on the main thread by default.
        waitFor { thread { cached = ServiceDetailsRoomDataBase.getDatabase(app).serviceDetailsDao().getAllServiceDetails() }.join(); cached.isNotEmpty() }
        // The cached entry must equal the details read from the backend.
        assertEquals(ride, cached.single())

        detail.findViewById<View>(R.id.btn_want_report).performClick()
        assertTrue(startNext() is IncidenceSelectionActivity)
    }

    @Test
    fun aRecycledHistoryRowKeepsNoDestinationOrTotalOfTheRowBefore() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A bare adapter bound to two items, the second with no destination and no total.
        val adapter = ServiceHistoryAdapter()
        adapter.submitData(host.lifecycle, PagingData.from(listOf(Content(1, 0L, "Calle 1", "Calle 2", 10000, 0, "EFECTIVO"),
            Content(2, 0L, "Calle 3", null, null, null, "EFECTIVO"))))
        waitFor { adapter.itemCount == 2 }
        val holder = adapter.onCreateViewHolder(FrameLayout(host), 0)
        adapter.onBindViewHolder(holder, 0)
        // Binding the second item into the same holder must clear the first item's destination and
        // total, not keep them.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf("", ""), listOf(R.id.destino_service, R.id.total_servicio).map { holder.itemView.findViewById<TextView>(it).text.toString() })
    }

    /**
     * A details row for the cache with only id, cost, address, state and payment filled.
     */
    private fun cachedRow(id: Int, estado: String) =
        ResponseServiceDetails(id, null, null, 10000, null, "Calle 26", estado, 0L, null, "EFECTIVO", null, null, null, null, null, null, null, null, null, null)

    @Test
    fun detailsShowOnlyTheLastServiceAskedFor() {
        val dao = ServiceDetailsRoomDataBase.getDatabase(app).serviceDetailsDao()
        // Both services are put in the cache before the model asks for either.
        runBlocking { dao.insertDetails(cachedRow(900001, "CUMPLIDO")); dao.insertDetails(cachedRow(900002, "CUMPLIDO")) }
        val model = ServiceDetailsViewModel(app)
        model.getServiceById("900001")
        waitFor { model.serviceDetails().value?.id == 900001 }
        model.getServiceById("900002")
        waitFor { model.serviceDetails().value?.id == 900002 }
        val shown = mutableListOf<Int?>()
        // Records every emission after the model switched to 900002.
        model.serviceDetails().observeForever { shown += it.id }
        // Changing 900001 in the cache must not make the model emit it again.
        runBlocking { dao.insertDetails(cachedRow(900001, "CANCELADO")) }
        waitFor { shown.size > 1 }
        // The sleep and the extra wait give any late emission time to arrive before the set is
        // checked.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(setOf(900002), shown.toSet())
        // getService() is also expected to give the last service asked for.
        val service = runBlocking { model.getService() }!!
        service.observeForever { }
        waitFor { service.value != null }
        assertEquals(900002, service.value!!.id)
    }

    /** The ride as the app keeps it once it ended on this device. */
    private fun rideOnDevice(ride: ResponseServiceDetails) = RepositoryServiceDataBase(app).insertService(ServiceBd(
        id = ride.id!!.toLong(), barrioOrigen = null, caducidadAsignacionServicio = 90, direccionMostrar = null,
        direccionPrincipal = ride.direccionPrincipal, estado = "CUMPLIDO", fecha = ride.fecha, idCiudad = 11001,
        latitud = ride.latitud, longitud = ride.longitud, latitudDestino = null, longitudDestino = null, medioPago = ride.medioPago,
        nombreUsuario = "Ana Rojas", origen = "APP", tamanoVehiculo = null, telefonoOrigen = phone, tipoAsignacion = null,
        tipoServicio = "NORMAL", usuario = legado.toLong(), costo = ride.costo!!.toDouble(), propina = 2000.0, descPago = null,
        direccionDestino = null, nombreConductorAsignado = ride.nombreConductorAsignado, placaAutomovilAsignado = ride.placaAutomovilAsignado,
        codigoServicio = 33, numeroVale = null))

    @Test
    fun reportAnIncidentFromTheLastRideNeedsAReasonAndListsTheTicket() {
        val ride = details(finishedRide())
        rideOnDevice(ride)
        val help = drawer(startMain(), R.id.nav_help_center)
        assertTrue(help is ListTicketCreatedActivity)
        // The help centre's last-service card shows the ride's main address.
        waitFor { help.text(R.id.txt_address_origin) == ride.direccionPrincipal }
        // The cost is formatted from its Double form and followed by the payment method.
        assertEquals("${Tools().stringToCurrency("${ride.costo!!.toDouble()}")} / Efectivo", help.text(R.id.txt_cost_paymen_method))
        // No tickets exist yet for this rider.
        waitFor { help.findViewById<View>(R.id.view_tickets_not_founded).visibility == View.VISIBLE }

        help.findViewById<View>(R.id.card_last_service).performClick()
        val report = startNext()
        assertTrue(report is IncidenceSelectionActivity)
        report.findViewById<View>(R.id.btn_report).performClick()
        // Reporting without picking a reason shows a dialog first.
        waitFor { dialogWith("Debes seleccionar el motivo de la solicitud") != null }
        // Every open dialog is dismissed so the next dialog search starts clean.
        openDialogs().forEach { it.dismiss() }
        val reason = firstRow(report.findViewById(R.id.incidence_list))
        val reasonName = reason.findViewById<TextView>(R.id.txt_incidence).text.toString()
        reason.performClick()
        report.findViewById<TextView>(R.id.txt_extra_info).text = "El conductor tomó una ruta más larga"
        // The recorder is open only while the report is sent, so the single query with mode
        // "create" is the ticket just made.
        val sent = PqsRecorder().use { recorder ->
            report.findViewById<View>(R.id.btn_report).performClick()
            confirm("Gracias por contarnos")
            recorder.queries.single { it["mode"] == "create" }
        }
        // The create call carries 26 query fields; only the ones below are checked by value.
        assertEquals(26, sent.size)
        // The ride's data flows into the ticket: plate, driver, service id, origin as "lat,lng"
        // and the ride date as yyyy-MM-dd, with id_medio "1" for a cash ride.
        assertEquals(mapOf("descripcion" to "El conductor tomó una ruta más larga", "celular" to phone, "tipo_solicitante" to "viajero",
            "placa" to ride.placaAutomovilAsignado, "conductor" to ride.nombreConductorAsignado, "id_medio" to "1",
            "id_servicio" to "${ride.id}", "coordenadas_origen" to "${ride.latitud},${ride.longitud}",
            "fecha" to android.text.format.DateFormat.format("yyyy-MM-dd", ride.fecha!!).toString()), sent.filterKeys {
            it in listOf("descripcion", "celular", "tipo_solicitante", "placa", "conductor", "id_medio", "id_servicio", "coordenadas_origen", "fecha") })

        // After the thanks dialog, the ticket list opens with the new ticket on top, titled with
        // the chosen reason.
        val list = startNext()
        assertTrue(list is ListTicketCreatedActivity)
        val row = firstRow(list.findViewById(R.id.recycler_tickets))
        assertEquals(reasonName, row.findViewById<TextView>(R.id.txt_title).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.txt_ticket_number).text.matches(Regex("Ticket \\d+ , Radicado")))
    }

    @Test
    fun anIncidentWithoutServiceDetailsIsStillSent() {
        // Started with no intent extras, the report screen has no service, yet a reason and a text
        // are enough to send it.
        val report = Robolectric.buildActivity(IncidenceSelectionActivity::class.java).setup().get()
        firstRow(report.findViewById(R.id.incidence_list)).performClick()
        report.findViewById<TextView>(R.id.txt_extra_info).text = "Objeto olvidado"
        report.findViewById<View>(R.id.btn_report).performClick()
        confirm("Gracias por contarnos")
    }

    @Test
    fun aTicketNumberWithNoMatchKeepsTheTrackingHidden() {
        // Ticket number "1" is expected to match no ticket.
        val tracking = Robolectric.buildActivity(TrackingTicketActivity::class.java,
            Intent(app, TrackingTicketActivity::class.java).putExtra("ticketNumber", "1")).setup().get()
        // Waits until the ticket LiveData has a value, so the check below runs after the lookup
        // answered.
        waitFor { ViewModelProvider(tracking)[TrackingTicketViewModel::class.java].ticket().value != null }
        assertEquals(View.GONE, tracking.findViewById<View>(R.id.container_main).visibility)
    }

    @Test
    fun aTicketIsTrackedWithItsTimelineAndTheHistoryCardOpensHistory() {
        val type = runBlocking { RepositoryTaxisLibres().getIncidence() }!!.data!!.first()
        // A ticket created straight through the repository with the first incidence type, so the
        // help centre has one to list.
        val created = runBlocking { RepositoryTaxisLibres().createTicket(RequestCreateTicket("create", null, "Objeto olvidado", "Ana", "Ana",
            null, "Calle 26", phone, "viajero", type.id, null, null, "2026-12-17", "10:00", "7", "3", "1", null, null, null, "2", null, null,
            null, null, null)) }!!
        val help = drawer(startMain(), R.id.nav_help_center)
        firstRow(help.findViewById(R.id.recycler_tickets)).performClick()
        val tracking = startNext()
        assertTrue(tracking is TrackingTicketActivity)
        // The tracking view shows once the ticket is found.
        waitFor { tracking.findViewById<View>(R.id.container_main).visibility == View.VISIBLE }
        assertEquals("Ticket: ${created.data!!.first().ticket}", tracking.text(R.id.txt_number_ticket))
        assertEquals("Radicado", tracking.text(R.id.txt_state))
        val timeline = tracking.findViewById<RecyclerView>(R.id.recycler)
        firstRow(timeline)
        // The timeline holds four steps, and the first two are shown in order.
        assertEquals(4, timeline.adapter!!.itemCount)
        assertEquals(listOf("Radicado", "Asignado al área responsable"), (0..1).map { texts(timeline.getChildAt(it)).first() })

        // The history card in the help centre opens the service history.
        help.findViewById<View>(R.id.card_service_history).performClick()
        assertTrue(startNext() is ServiceHistoryActivity)
    }
}

/** Records the query of each call the app makes, and hands the call on to the backend stand-in. */
class PqsRecorder : AutoCloseable {
    /**
     * One map per recorded call; handlers add to it on the server's thread, so writes are
     * synchronized.
     */
    val queries = mutableListOf<Map<String, String>>()
    /**
     * Read before the init block overwrites the setting, so calls can be forwarded to the backend
     * in use when the recorder was made.
     */
    private val backend = System.getProperty(ApiClientk.BACKEND_SETTING)
    /**
     * Port 0 lets the system pick a free loopback port; the backlog of 0 leaves the system
     * default.
     */
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            ex.requestURI.rawQuery?.let { q ->
                synchronized(queries) { queries += q.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") } }
            }
            // Forwards to the saved backend with the same path and query, dropping the leading
            // slash because the backend setting ends with one.
            val call = URL(backend + ex.requestURI.toString().removePrefix("/")).openConnection() as HttpURLConnection
            call.requestMethod = ex.requestMethod
            if (ex.requestMethod == "POST") {
                call.doOutput = true
                // Only POST bodies are copied on to the backend.
                call.outputStream.use { ex.requestBody.copyTo(it) }
            }
            // HttpURLConnection throws when the input stream is read on an error status, so codes
            // of 400 and up are read from the error stream.
            val body = (if (call.responseCode < 400) call.inputStream else call.errorStream).readBytes()
            ex.responseHeaders.set("Content-Type", "application/json")
            // A length of -1 tells HttpServer there is no body, since 0 would mean a chunked
            // reply.
            ex.sendResponseHeaders(call.responseCode, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Points the app at the recorder only after the server has started and the old setting has
     * been saved.
     */
    init { System.setProperty(ApiClientk.BACKEND_SETTING, "http://127.0.0.1:${http.address.port}/") }

    override fun close() {
        // Puts back the saved setting and stops the server without waiting.
        System.setProperty(ApiClientk.BACKEND_SETTING, backend)
        http.stop(0)
    }
}
