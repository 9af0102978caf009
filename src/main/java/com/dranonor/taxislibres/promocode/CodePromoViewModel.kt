/*
 * Holds two LiveData holders, one for the add-code response and one for the user's code list, each
 * created on first request. addBond and getBondList launch a coroutine in viewModelScope, await
 * the repository call and assign its result. The matching getter has to be called before its
 * request, or the result is discarded.
 */
package com.dranonor.taxislibres.promocode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranonor.taxislibres.model.bond.addbond.CodigoPromoAsignado
import com.dranonor.taxislibres.model.bond.addbond.ResponseAddBond
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import kotlinx.coroutines.launch

class CodePromoViewModel: ViewModel() {

   private var responseAddBond: MutableLiveData<ResponseAddBond>? = null
   private var repositoryTaxisLibres = RepositoryTaxisLibres()
    private var responseBondList: MutableLiveData<List<CodigoPromoAsignado>>? = null

    /**
     * Returns the same instance on every call, so observers attached by the activity keep
     * receiving results.
     */
    fun bondAdded():LiveData<ResponseAddBond>{
        if (responseAddBond == null){
            responseAddBond = MutableLiveData()
        }
       return responseAddBond!!
    }

    fun addBond(bond: String,phoneNumber: String, deviceManufacturer: String?, os: String){
        viewModelScope.launch {
            // A null holder means bondAdded has not been called yet, and the response is dropped.
            responseAddBond?.let {responseAddBond ->
                responseAddBond.value = repositoryTaxisLibres.requestAddBond(bond,phoneNumber,deviceManufacturer,os)
            }
        }
    }

    fun refreshBondList(): LiveData<List<CodigoPromoAsignado>>{
        if (responseBondList == null){
            responseBondList = MutableLiveData()
        }
        return responseBondList!!
    }

    fun getBondList(phoneNumber: String){
        viewModelScope.launch {
            // Skipped until refreshBondList has created the holder.
            responseBondList?.let {responseBondList ->
                responseBondList.value = repositoryTaxisLibres.requestGetBondList(phoneNumber)
            }
        }
    }

}
