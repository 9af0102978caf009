package com.dranonor.taxislibres.history.dbservicehistoryroom.services

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The backend pages next to and before the page a ride came in. */
@Entity(tableName = "remote_keys")
data class RemoteKeys(
    @PrimaryKey val serviceId: Int,
    val prevKey: Int?,
    val nextKey: Int?
)
