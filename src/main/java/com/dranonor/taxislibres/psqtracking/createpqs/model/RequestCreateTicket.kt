/*
 * Holds a ticket-creation request as 26 String properties, each nullable, so a caller may leave
 * any of them null.
 */
package com.dranonor.taxislibres.psqtracking.createpqs.model

/**
 * Properties are positional in the constructor, so positional calls must keep this exact order.
 */
data class RequestCreateTicket(
    val mode: String?,
    val archivo: String?,
    val description: String?,
    val nombre: String?,
    val apellidos: String?,
    val email: String?,
    val direccion: String?,
    val celular: String?,
    val tipo_solicitante: String?,
    val id_tipo: String?,
    val placa: String?,
    val lugar: String?,
    val fecha: String?,
    val hora: String?,
    val id_origen: String?,
    val id_origen_taxi: String?,
    val id_medio: String?,
    val lugar_inicial: String?,
    val lugar_final: String?,
    val conductor: String?,
    val id_aplicacion: String?,
    val tercero_nombre: String?,
    val tercero_documento: String?,
    val idServicio: String?,
    val coordes_origen: String?,
    val coordes_destino: String?
)
