/*
 * Checks two storage layers on their own: the preference-backed properties of Aplicacion and the
 * Room table of the current ride. The second test runs the DAO calls on Dispatchers.IO, off the
 * main thread, where Room refuses queries by default.
 */
package com.dranonor.taxislibres.layers

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceRoomDatabase
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.model.Servicio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rules of the layers the jobs rest on: the stored session and the ride's Room row. */
@RunWith(RobolectricTestRunner::class)
class LayersTest {

    @Test
    fun sessionIsKeptInThePreferences() {
        Aplicacion.tokenHcm = "abc"
        // The token reads back with the HUAWEIUSUARIO prefix in front of the value that was set.
        assertEquals("HUAWEIUSUARIOabc", Aplicacion.tokenHcm)
        Aplicacion.setMensajesChat(arrayListOf(Mensaje().apply { id = 7; mensaje = "Hola" }))
        assertEquals("Hola", Aplicacion.getMensajesChat()!![0].mensaje)
        // The reservation can be set from a JSON string or from an object, and setting null clears
        // it.
        Aplicacion.setReservationEnable("""{"idReserva":"9001","estadoReserva":"ACTIVO"}""")
        assertEquals("ACTIVO", Aplicacion.reservationEnable!!.estadoReserva)
        Aplicacion.reservationEnable = Servicio().apply { idReserva = "9002" }
        assertEquals("9002", Aplicacion.reservationEnable!!.idReserva)
        Aplicacion.reservationEnable = null
        assertNull(Aplicacion.reservationEnable)
        Aplicacion.userLoggedIn(true)
        assertEquals(true, Aplicacion.isUserLoggedIn)
    }

    @Test
    fun rideRowKeepsTheDriversScoreApartFromTheRating() {
        val dao = ServiceRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).serviceDao()!!
        runBlocking(Dispatchers.IO) {
            dao.insertService(ServiceBd(41, "Centro", 90, "Calle 1", "Calle 1", "NUEVO", 1L, 11001, 4.6, -74.0,
                null, null, "EFECTIVO", "Ana", "APP", "ESTANDAR", "3001112233", "AUTOMATICA", "NORMAL", 5L,
                null, 0.0, null, null, codigoServicio = 33, numeroVale = null))
            // Assigning the driver stores the driver's score, 120, in
            // calificacionConductorAsignado and leaves calificacionServicio null.
            dao.udpateDriverService(41, "CONFIRMADO", "1004", "Luis Gomez", "3109998877", "ABC123", "Kia", "Picanto", 120, 4.5, null)
            assertNull(dao.getService().calificacionServicio)
            assertEquals(120, dao.getService().calificacionConductorAsignado)
            // Rating the ride 5 fills only calificacionServicio; the state set by the driver
            // update stays CONFIRMADO.
            dao.udpateScoreService(5, 41)
            assertEquals(5, dao.getService().calificacionServicio)
            assertEquals("CONFIRMADO", dao.getService().estado)
        }
    }
}
