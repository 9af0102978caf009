/*
 * Room data-access interface for service_table. Callers insert or replace a service row, read the
 * oldest row once or as observable LiveData, patch single columns (state, score, cost, driver
 * details) by idservice, and delete rows by entity or by state. The non-suspend, non-LiveData
 * methods run synchronously, so Room rejects them on the main thread unless the database allows
 * main-thread queries.
 */
package com.dranonor.taxislibres.main.mainkt.dbserviceroom

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ServiceDao {

    /**
     * A row whose primary key already exists is overwritten instead of raising a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertService(service: ServiceBd)

    @Delete
    fun deleteAll(service: ServiceBd)

    /**
     * The lowest idservice wins, so with rows 4 and 9 this returns row 4.
     */
    @Query("SELECT * from service_table ORDER BY idservice ASC LIMIT 1")
    fun getService(): ServiceBd

    @Query("SELECT * from service_table ORDER BY idservice ASC LIMIT 1")
    fun getServiceLiveData(): LiveData<ServiceBd>

    @Query("UPDATE service_table SET state =:state WHERE idservice =:id")
    fun udpateStateService(state: String?, id: Long)

    /**
     * Unlike the query overload above, this writes every column of the entity and matches the row
     * by its primary key.
     */
    @Update
    fun udpateStateService(service: ServiceBd)

    @Query("DELETE from service_table WHERE state = :state")
    fun deleteAllServiceAccomplished(state: String?)

    @Query("UPDATE service_table SET score =:score WHERE idservice =:id")
    fun udpateScoreService(score: Int, id: Long)


    /**
     * Returns the newest row (highest idservice) in the given state, and the LiveData emits again
     * whenever service_table changes.
     */
    @Query("SELECT * from service_table WHERE state  = :state ORDER BY  idservice DESC  LIMIT 1")
    fun getLastServiceHistory(state: String?): LiveData<ServiceBd>

    @Query("UPDATE service_table SET state =:state, costAccomplished =:cost WHERE idservice =:id")
    fun udpateServiceAccomplished(state: String?, id: Long, cost: Double)

    @Query("UPDATE service_table SET idDriver =:idDriver, nameDriver =:nameDriver, phoneDriver =:phoneDriver, plate =:plate, brandCar =:brandCar, lineCar =:lineCar, state =:state, scoreDriver =:score, promScore =:promScore, photo_driver =:photoDriver WHERE idservice =:idService")
    fun udpateDriverService(
        idService: Long,
        state: String?,
        idDriver: String?,
        nameDriver: String?,
        phoneDriver: String?,
        plate: String?,
        brandCar: String?,
        lineCar: String?,
        score: Int,
        promScore: Double,
        photoDriver: String?
    )

    @Query("SELECT * from service_table")
    fun getServiceHistory(): LiveData<List<ServiceBd>?>?


}
