/*
 * Keeps the backend page numbers next to each cached ride. The mediator reads them for the last
 * ride shown to know which page to fetch next.
 */
package com.dranonor.taxislibres.history.dbservicehistoryroom.services

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RemoteKeysDao {

    /**
     * REPLACE: fetching a ride again overwrites its keys instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(remoteKeys: List<RemoteKeys>)

    @Query("SELECT * FROM remote_keys WHERE serviceId = :serviceId")
    suspend fun remoteKeysServiceId(serviceId: Int): RemoteKeys?

    @Query("DELETE FROM remote_keys")
    suspend fun clearRemoteKeys()
}
