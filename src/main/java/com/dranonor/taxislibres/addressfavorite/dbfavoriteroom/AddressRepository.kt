package com.dranonor.taxislibres.addressfavorite.dbfavoriteroom

import android.app.Application
import androidx.lifecycle.LiveData
import com.dranonor.taxislibres.tools.TimestampConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Reads the saved addresses as LiveData; every write runs off the main thread. */
class AddressRepository(application: Application) {

    private val addressDao = AddressRoomDatabase.getDatabase(application).addressDao()

    val allAddress: LiveData<List<Address>> = addressDao.getAllAddress()

    fun insert(address: Address) = write { addressDao.insert(address) }

    /** Home and work are one each: the new one replaces the one saved under that name. */
    fun insertHomeOrWork(address: Address) = write {
        addressDao.removeByName(address.name)
        addressDao.insert(address)
    }

    /** Puts the address in place of the frequent site picked longest ago. */
    fun updateAddressByLastDate(address: Address?) = write {
        if (address == null) return@write
        addressDao.getOldestByName(address.name)?.let {
            addressDao.update(it.id, address.address, address.latitude, address.longitude,
                TimestampConverter.dateToTimestamp(address.date), address.city)
        } ?: addressDao.insert(address)
    }

    fun removeByName(name: String?) = write { addressDao.removeByName(name) }

    fun removeById(id: Int) = write { addressDao.removeById(id) }

    fun removeAll() = write { addressDao.removeAll() }

    private fun write(block: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { block() }
    }
}
