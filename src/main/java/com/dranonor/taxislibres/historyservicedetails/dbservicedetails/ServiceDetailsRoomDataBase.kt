/*
 * Holds one process-wide Room database of ResponseServiceDetails rows at schema version 3, built
 * lazily under a lock, with migrations that add columns to the service_details table. Callers
 * reach the DAO through getDatabase(context).serviceDetailsDao().
 */
package com.dranonor.taxislibres.historyservicedetails.dbservicedetails

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails

@Database(entities = [ResponseServiceDetails::class], version = 3, exportSchema = false)
abstract class ServiceDetailsRoomDataBase : RoomDatabase() {

  abstract fun serviceDetailsDao(): ServiceDetailsDao

  companion object {
    @Volatile
    private var INSTANCE: ServiceDetailsRoomDataBase? = null

    fun getDatabase(context: Context): ServiceDetailsRoomDataBase {
      // The volatile read lets later calls skip the lock once the instance exists.
      return INSTANCE ?: synchronized(this) {
        // Another thread may have built it while this one waited for the lock.
        INSTANCE?.let { return it }
        // Uses the application context so the singleton does not hold an Activity.
        val instance = Room.databaseBuilder(
          context.applicationContext,
            ServiceDetailsRoomDataBase::class.java,
          "service_details.db"
        )
          .fallbackToDestructiveMigration()
          .addMigrations(MIGRATION_1_2)
          .build()
        INSTANCE = instance
        instance
      }
    }

    val MIGRATION_1_2 = object : Migration(1, 2) {
      override fun migrate(db: SupportSQLiteDatabase) {
        // The new columns are nullable and have no default, so existing rows read them as null.
        db.execSQL("ALTER TABLE service_details ADD COLUMN latitud REAL")
        db.execSQL("ALTER TABLE service_details ADD COLUMN latitudDestino REAL")
        db.execSQL("ALTER TABLE service_details ADD COLUMN longitud REAL")
        db.execSQL("ALTER TABLE service_details ADD COLUMN longitudDestino REAL")
        db.execSQL("ALTER TABLE service_details ADD COLUMN numeroVale TEXT")
      }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
      override fun migrate(db: SupportSQLiteDatabase) {
        // The NOT NULL columns need the default of 0 so that existing rows have a value.
        db.execSQL("ALTER TABLE service_details ADD COLUMN pagado INTEGER DEFAULT 0 NOT NULL")
        db.execSQL("ALTER TABLE service_details ADD COLUMN procesado INTEGER DEFAULT 0 NOT NULL")
      }
    }
  }
}
