/*
 * Holds one record decoded from JSON by Gson, with each property tied to a key through
 * @SerializedName; the key strings match the property names. Keeping the key in the annotation
 * means renaming a Kotlin property does not change the JSON field it reads. The class has no logic
 * of its own: callers get an instance from Gson and read its values directly.
 */
package com.dranonor.taxislibres.model.currentservice

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields by reflection rather than through this constructor, because the class has
 * no no-arg constructor. So Kotlin's null checks do not run. If a key is missing or null in the
 * JSON, a String property can still hold null even though its type is non-null. A missing Int,
 * Long or Double becomes 0, and a missing Boolean becomes false. The data class equals, hashCode
 * and copy use every property in this list, so two decoded records are equal only if all their
 * values match.
 */
data class Object(@SerializedName("automovilAsignado")
                  val automovilAsignado: String,
                  @SerializedName("barrioOrigen")
                  val barrioOrigen: String,
                  @SerializedName("caducidadAsignacionServicio")
                  val caducidadAsignacionServicio: Int,
                  @SerializedName("cedulaConductorAsignado")
                  val cedulaConductorAsignado: String,
                  @SerializedName("conductorAsignado")
                  val conductorAsignado: String,
                  @SerializedName("conductorCercano")
                  val conductorCercano: String,
                  @SerializedName("deltaCaducidadAsignacion")
                  val deltaCaducidadAsignacion: Int,
                  @SerializedName("direccionDestino")
                  val direccionDestino: String,
                  @SerializedName("direccionMostrar")
                  val direccionMostrar: String,
                  @SerializedName("direccionPrincipal")
                  val direccionPrincipal: String,
                  @SerializedName("estado")
                  val estado: String,
                  @SerializedName("fecha")
                  val fecha: Long,
                  @SerializedName("fechaLegible")
                  val fechaLegible: Long,
                  @SerializedName("id")
                  val id: Int,
                  @SerializedName("idCiudad")
                  val idCiudad: Int,
                  @SerializedName("idConductorAsignado")
                  val idConductorAsignado: String,
                  @SerializedName("latitud")
                  val latitud: Double,
                  @SerializedName("latitudDestino")
                  val latitudDestino: Double,
                  @SerializedName("longitud")
                  val longitud: Double,
                  @SerializedName("longitudDestino")
                  val longitudDestino: Double,
                  @SerializedName("medioPago")
                  val medioPago: String,
                  @SerializedName("nombreConductorAsignado")
                  val nombreConductorAsignado: String,
                  @SerializedName("nombreUsuario")
                  val nombreUsuario: String,
                  @SerializedName("origen")
                  val origen: String,
                  @SerializedName("placaAutomovilAsignado")
                  val placaAutomovilAsignado: String,
                  @SerializedName("procesoJBPM")
                  val procesoJBPM: String,
                  @SerializedName("propina")
                  val propina: Double,
                  @SerializedName("tamanoVehiculo")
                  val tamanoVehiculo: String,
                  @SerializedName("telefonoDestino")
                  val telefonoDestino: String,
                  @SerializedName("telefonoOrigen")
                  val telefonoOrigen: String,
                  @SerializedName("tipoAsignacion")
                  val tipoAsignacion: String,
                  @SerializedName("tipoServicio")
                  val tipoServicio: String,
                  @SerializedName("usaPlanilla")
                  val usaPlanilla: Boolean,
                  @SerializedName("usuario")
                  val usuario: Int)
