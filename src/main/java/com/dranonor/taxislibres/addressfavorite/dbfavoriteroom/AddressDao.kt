/*
 * Room queries over address_table, run by AddressRepository. They return all rows as LiveData,
 * newest date first, and look up, insert, update or delete rows by name or by id.
 */
package com.dranonor.taxislibres.addressfavorite.dbfavoriteroom

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AddressDao {

    @Query("SELECT * FROM address_table ORDER BY date DESC")
    fun getAllAddress(): LiveData<List<Address>>

    @Insert
    fun insert(address: Address)

    /**
     * Sorting by date ascending makes the one row returned the one picked longest ago. It is null
     * when no row has that name. In SQLite, rows with a null date sort before every dated row.
     */
    @Query("SELECT * FROM address_table WHERE name = :name ORDER BY date ASC LIMIT 1")
    fun getOldestByName(name: String?): Address?

    @Query("UPDATE address_table SET address = :address, latitude = :latitude, longitude = :longitude, date = :date, city = :city WHERE id = :id")
    fun update(id: Int, address: String?, latitude: Double?, longitude: Double?, date: Long?, city: String?)

    /**
     * Removes every row with that name, so for the frequent sites it drops the whole list at once.
     */
    @Query("DELETE FROM address_table WHERE name = :name")
    fun removeByName(name: String?)

    @Query("DELETE FROM address_table WHERE id = :id")
    fun removeById(id: Int)

    @Query("DELETE FROM address_table")
    fun removeAll()
}
