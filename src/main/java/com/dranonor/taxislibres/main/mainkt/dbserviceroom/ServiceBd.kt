/*
 * Defines how a service record is stored as one row of the Room table service_table and carried
 * between components as a Serializable object. Every column is nullable. The fields for the
 * assigned driver and vehicle default to null, so a record can be built before a driver is known.
 * Only estado and motivoRechazo can change after construction.
 */
package com.dranonor.taxislibres.main.mainkt.dbserviceroom

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Several columns are stored under names that differ from their properties, so queries must use
 * names like idservice, state, costAccomplished, idDriver and num_vale.
 */
@Entity(tableName = "service_table")
data class ServiceBd(

         @PrimaryKey @ColumnInfo(name = "idservice") val id:Long?,
         val barrioOrigen:String?,
         val caducidadAsignacionServicio:Int?,
         val direccionMostrar:String?,
         val direccionPrincipal:String?,
         @ColumnInfo(name = "state") var estado:String?,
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
         @ColumnInfo(name = "costAccomplished") val costo:Double?,
         val propina:Double?,
         val descPago:String?,
         val direccionDestino:String?,
         @ColumnInfo(name = "idDriver") val idConductorAsignado:String? = null,
         @ColumnInfo(name = "nameDriver") val nombreConductorAsignado:String? = null,

    @ColumnInfo(name = "plate") val placaAutomovilAsignado:String? = null,
    @ColumnInfo(name = "brandCar") val marcaAutomovilAsignado:String? = null,
    @ColumnInfo(name = "lineCar") val lineaAutomovilAsignado:String? = null,
    @ColumnInfo(name = "promScore") val promedioConductorAsignado:Double? = null,
    @ColumnInfo(name = "scoreDriver") val calificacionConductorAsignado:Int? = null,
    @ColumnInfo(name = "phoneDriver") val telefonoDestino:String? = null,
    @ColumnInfo(name = "score") val calificacionServicio:Int? = null,
    val codigoServicio:Int?,
    @ColumnInfo(name = "photo_driver") val photoDriver:String? = null,
    @ColumnInfo(name = "num_vale") val numeroVale:String?

): Serializable {

    // Room does not store this field, so it is null after loading from the table. It sits outside
    // the constructor, so the data class's equals, hashCode, copy and toString ignore it. Java
    // serialization still keeps it.
    @Ignore
    var motivoRechazo:String?= null
}
