/*
 * Gives one Room database per process for the saved addresses, built on the first getDatabase
 * call. Dates are stored through TimestampConverter, and addressDao is the way into the single
 * address table.
 */
package com.dranonor.taxislibres.addressfavorite.dbfavoriteroom

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dranonor.taxislibres.tools.TimestampConverter

/** The rider's saved and frequent addresses. */
@Database(entities = [Address::class], version = 1, exportSchema = false)
@TypeConverters(TimestampConverter::class)
abstract class AddressRoomDatabase : RoomDatabase() {

    abstract fun addressDao(): AddressDao

    companion object {
        @Volatile
        private var INSTANCE: AddressRoomDatabase? = null

        fun getDatabase(context: Context): AddressRoomDatabase {
            // Once the database is built, the volatile read returns it without taking the lock.
            return INSTANCE ?: synchronized(this) {
                // Builds on the application context, so the long-lived instance keeps no activity
                // or screen alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AddressRoomDatabase::class.java,
                    "address_database.db"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
