/*
 * Gives one Room database per process for the cached ride history, built on the first getDatabase
 * call. It holds the rides and their backend page keys in two tables. ServiceContentRemoteMediator
 * writes both tables, and ServiceSimpleDao pages the rides out to the list.
 */
package com.dranonor.taxislibres.history.dbservicehistoryroom

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.RemoteKeys
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.RemoteKeysDao
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.ServiceSimpleDao

/** The rider's service history as paged from the backend, the cache the history list reads. */
@Database(entities = [Content::class, RemoteKeys::class], version = 1, exportSchema = false)
abstract class ServicesHistoryRoomDatabase : RoomDatabase() {

    /**
     * Reads and writes services_history, including the PagingSource the list observes.
     */
    abstract fun serviceSimpleDao(): ServiceSimpleDao

    /**
     * Reads and writes remote_keys, one row per ride, which the mediator uses to find the next
     * backend page.
     */
    abstract fun remoteKeysDao(): RemoteKeysDao

    companion object {
        @Volatile
        private var INSTANCE: ServicesHistoryRoomDatabase? = null

        fun getDatabase(context: Context): ServicesHistoryRoomDatabase {
            // Once the database is built, the volatile read returns it without locking.
            return INSTANCE ?: synchronized(this) {
                // Built on the application context, so the instance keeps no activity alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ServicesHistoryRoomDatabase::class.java,
                    "services_history.db"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
