package com.dranonor.taxislibres.history.dbservicehistoryroom.services

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ServiceSimpleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(services: List<Content>)

    @Query("SELECT * FROM services_history ORDER BY fecha DESC")
    fun getListService(): PagingSource<Int, Content>

    @Query("DELETE FROM services_history")
    suspend fun clearServices()
}
