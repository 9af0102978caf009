/*
 * Provides one process-wide Room database that holds service_table at schema version 3. It is
 * built lazily on the first getDatabase call, and older on-disk files are upgraded by two
 * migrations that each add a column.
 */
package com.dranonor.taxislibres.main.mainkt.dbserviceroom

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [ServiceBd::class],
    version = 3,
    exportSchema = false
)
abstract class ServiceRoomDatabase : RoomDatabase() {

    abstract fun serviceDao(): ServiceDao?

    companion object {
        // Volatile makes an instance written inside the synchronized block visible to threads that
        // read it outside the lock.
        @Volatile
        private var INSTANCE: ServiceRoomDatabase? = null
        // A version-1 file runs this migration and then MIGRATION_2_3, in that order, to reach
        // version 3.
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE service_table  ADD COLUMN photo_driver TEXT")
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE service_table  ADD COLUMN num_vale TEXT")
            }
        }

        fun getDatabase(
            context: Context
        ): ServiceRoomDatabase {

            return INSTANCE
                ?: synchronized(this) {
                    // The application context is passed so the database does not keep a reference
                    // to an activity.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        ServiceRoomDatabase::class.java,
                        "service_database.sqlite"
                    ).addMigrations(MIGRATION_1_2,MIGRATION_2_3)
                        .build()
                    INSTANCE = instance
                    instance
                }
        }
    }
}
