/*
 * Room access to stored ride details: an insert, a LiveData lookup by id and a full read. On a key
 * conflict the insert overwrites the stored row.
 */
package com.dranonor.taxislibres.historyservicedetails.dbservicedetails

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails

/** The details of finished rides, kept once they came complete from the backend. */
@Dao
interface ServiceDetailsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDetails(service: ResponseServiceDetails)

    /**
     * The LiveData gives null while no row has that id, and emits again when such a row is
     * inserted.
     */
    @Query("SELECT * from service_details WHERE id == :serviceId")
    fun getServiceDetails(serviceId: String): LiveData<ResponseServiceDetails>

    /**
     * Returns a plain list read synchronously on the caller's thread, not an observable query.
     */
    @Query("SELECT * from service_details")
    fun getAllServiceDetails(): List<ResponseServiceDetails>
}
