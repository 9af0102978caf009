package com.dranonor.taxislibres.history.dbservicehistoryroom.services

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One finished ride of the rider's history, as a page of the backend lists it. */
@Entity(tableName = "services_history")
data class Content(
    @PrimaryKey val id: Int,
    val fecha: Long,
    val direccionPrincipal: String,
    val direccionDestino: String?,
    val costo: Int?,
    val propina: Int?,
    val medioPago: String?
)
