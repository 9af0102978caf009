/*
 * One class acts both as the Gson model for a service-details reply and as the Room entity stored
 * in table service_details, so each property name is both a JSON key and a column name. Every
 * property is nullable, so Gson leaves any key that is absent from the reply as null. The class is
 * Serializable, which requires its nested Pago to be Serializable as well.
 */
package com.dranonor.taxislibres.model.servicedetails

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "service_details")
data class ResponseServiceDetails(
    @PrimaryKey
    @SerializedName("id")
    val id: Int?,

    @SerializedName("automovilAsignadoId")
    val automovilAsignadoId: String?,

    @SerializedName("calificacionConductorAsignado")
    val calificacionConductorAsignado: Int?,

    @SerializedName("costo")
    val costo: Int?,

    @SerializedName("direccionDestino")
    val direccionDestino: String?,

    @SerializedName("direccionPrincipal")
    val direccionPrincipal: String?,

    @SerializedName("estado")
    val estado: String?,

    @SerializedName("fecha")
    val fecha: Long?,

    @SerializedName("fechaLegible")
    val fechaLegible: String?,

    @SerializedName("medioPago")
    val medioPago: String?,

    @SerializedName("nombreConductorAsignado")
    val nombreConductorAsignado: String?,

    @SerializedName("placaAutomovilAsignado")
    val placaAutomovilAsignado: String?,

    @SerializedName("propina")
    val propina: Int?,

    @SerializedName("mensaje")
    val mensaje: String?,

    @SerializedName("latitud")
    val latitud: Double?,

    @SerializedName("latitudDestino")
    val latitudDestino: Double?,

    @SerializedName("longitud")
    val longitud: Double?,

    @SerializedName("longitudDestino")
    val longitudDestino: Double?,

    @SerializedName("numeroVale")
    val numeroVale: String?,

    @Embedded
    @SerializedName("pago")
    val pago: Pago?
) : Serializable
