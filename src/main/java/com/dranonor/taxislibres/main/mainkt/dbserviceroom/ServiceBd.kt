package com.dranonor.taxislibres.main.mainkt.dbserviceroom

import java.io.Serializable

/**
 * estado is mutable yet part of equals and hashCode, so changing it alters the hash of instances
 * held in hashed collections.
 */
data class ServiceBd(

         val id:Long?,
         val barrioOrigen:String?,
         val caducidadAsignacionServicio:Int?,
         val direccionMostrar:String?,
         val direccionPrincipal:String?,
         var estado:String?,
         val fecha:Long?,
         val idCiudad:Int?,
         val latitud:Double?,
    val longitud:Double?,
    val latitudDestino:Double?,
    val longitudDestino:Double?,
         val medioPago:String?,
    val nombreUsuario:String?,
         val origen:String?,
    val tamanoVehiculo:String?,
    val telefonoOrigen:String?,
    val tipoAsignacion:String?,
    val tipoServicio:String?,
         val usuario:Long?,
         val costo:Double?,
         val propina:Double?,
         val descPago:String?,
         val direccionDestino:String?,
         val idConductorAsignado:String?,
         val nombreConductorAsignado:String?,

    val placaAutomovilAsignado:String?,
    val marcaAutomovilAsignado:String?,
    val lineaAutomovilAsignado:String?,
    val promedioConductorAsignado:Double?,
    val calificacionConductorAsignado:Int?,
    val telefonoDestino:String?,
    val calificacionServicio:Int?,
    val codigoServicio:Int?,
    val photoDriver:String?,
    val numeroVale:String?

): Serializable {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; copy()
     * leaves it null, though serialization still writes it.
     */
    var motivoRechazo:String?= null
}
