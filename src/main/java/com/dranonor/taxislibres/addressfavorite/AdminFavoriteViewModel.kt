/*
 * Gives the UI access to favorite addresses through an AndroidViewModel. The init block builds an
 * AddressRepository from the application and reads its allAddress LiveData once. Every insert,
 * update and removal call is forwarded straight to that repository, and only the two insert
 * methods log the address first.
 */
package com.dranonor.taxislibres.addressfavorite

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.Address
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.AddressRepository
import com.dranonor.taxislibres.tools.LogTaxisLibres

class AdminFavoriteViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG: String = AdminFavoriteViewModel::class.java.simpleName
    private val addressRepository: AddressRepository
    private val allAddress: LiveData<List<Address>>

    init {
        LogTaxisLibres.i(TAG, "AdminFavoriteViewModel")
        addressRepository = AddressRepository(application)
        // Read once here, so getAllAddress always returns this same LiveData instance rather than
        // asking the repository again.
        allAddress = addressRepository.allAddress
    }

    fun getAllAddress(): LiveData<List<Address>> {
        return allAddress
    }

    fun insertHomeOrWork(address: Address){
        LogTaxisLibres.i(TAG, "Address: $address")
        addressRepository.insertHomeOrWork(address)
    }

    fun insert(address: Address){
        LogTaxisLibres.i(TAG, "Address: $address")
        addressRepository.insert(address)
    }

    /**
     * The nullable address is passed on unchanged, so what happens on null is up to the
     * repository's updateAddressByLastDate.
     */
    fun updateAddressFrecuent(address: Address?){
        addressRepository.updateAddressByLastDate(address)
    }

    fun removeByName(name: String?){
        addressRepository.removeByName(name)
    }

    fun removeById(id: Int){
        addressRepository.removeById(id)
    }

    fun removeAll(){
        addressRepository.removeAll()
    }


}
