/*
 * Converts a service received from the server (Servicio) into a ServiceBd row for the local
 * database. Most fields are copied across one to one; id and usuario become Long, and procesoJBPM
 * becomes the Int codigoServicio. SplashViewModel calls this before inserting, and it inserts
 * nothing when the result is null.
 */
package com.dranonor.taxislibres.splash

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Servicio

/**
 * Returns a ServiceBd only when id, usuario, procesoJBPM, driver name, plate, driver rating and
 * destination phone are all non-null, and null otherwise.
 */
fun Servicio.toServiceDb(): ServiceBd? {


    // The null checks come before the constructor call, so the !! on usuario and procesoJBPM below
    // cannot fail on null.
    if (this.id != null && this.usuario != null &&
        this.procesoJBPM != null && this.nombreConductorAsignado != null &&
        this.placaAutomovilAsignado != null && this.promedioConductorAsignado != null &&
        this.telefonoDestino != null){
        // Fields outside the check, such as barrioOrigen, costo or photoDriver, are copied without
        // any check.
        return ServiceBd(
            id = this.id?.toLong(),
            barrioOrigen = this.barrioOrigen,
            caducidadAsignacionServicio = this.caducidadAsignacionServicio,
            direccionMostrar = this.direccionMostrar,
            direccionPrincipal = this.direccionPrincipal,
            estado = this.estado,
            fecha = this.fecha,
            idCiudad = this.idCiudad,
            latitud = this.latitud,
            longitud = this.longitud,
            latitudDestino = this.latitudDestino,
            longitudDestino = this.longitudDestino,
            medioPago = this.medioPago,
            nombreUsuario = this.nombreUsuario,
            origen = this.origen,
            tamanoVehiculo = this.tamanoVehiculo,
            telefonoOrigen = this.telefonoOrigen,
            tipoAsignacion = this.tipoAsignacion,
            tipoServicio = this.tipoServicio,
            usuario = this.usuario!!.toLong(),
            costo = this.costo,
            propina = this.propina,
            descPago = this.descPago,
            direccionDestino = this.direccionDestino,
            idConductorAsignado = this.idConductorAsignado,
            nombreConductorAsignado = this.nombreConductorAsignado,
            placaAutomovilAsignado = this.placaAutomovilAsignado,
            marcaAutomovilAsignado = this.marcaAutomovilAsignado,
            lineaAutomovilAsignado = this.lineaAutomovilAsignado,
            promedioConductorAsignado = this.promedioConductorAsignado,
            telefonoDestino = this.telefonoDestino,
            codigoServicio = this.procesoJBPM!!.toInt(),
            photoDriver = this.photoDriver,
            numeroVale = this.numeroVale
        )
    }
    // This is reached when any one of the seven checked fields is null.
    return null

}
