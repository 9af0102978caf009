/*
 * Holds the data for the voucher pages. Each request method launches a coroutine on the main
 * thread, waits for the repository call, and publishes the result, or null, into a LiveData for
 * observers. The valesHandled flag is reset before each list result is published.
 */
package com.dranonor.taxislibres.voucher.voucherkt.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.dranonor.taxislibres.model.voucher.voucherlist.RequestVoucherList
import com.dranonor.taxislibres.model.voucher.voucherlist.ResponseVoucherList
import com.dranonor.taxislibres.model.voucher.vouchervalidate.RequestValidateVoucher
import com.dranonor.taxislibres.model.voucher.vouchervalidate.ResponseValidateVoucher
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PageViewModel : ViewModel() {
    private val TAG = PageViewModel::class.java.simpleName
    var repositoryTl     : RepositoryTaxisLibres = RepositoryTaxisLibres()
    var valesList   : MutableLiveData<ResponseVoucherList> = MutableLiveData()
    /** Whether the last published [valesList] value was handled, so a recreated view skips it. */
    var valesHandled = false
    var voucherResponse   : MutableLiveData<ResponseValidateVoucher> = MutableLiveData()


    private val _index = MutableLiveData<Int>()
    /**
     * Maps each index to a label, so an index of 2 gives "Section: 2".
     */
    val text: LiveData<String> = Transformations.map(_index) {
        "Section: $it"
    }


    /**
     * Consulta la lista de vales y publica la respuesta en [valesList].
     */
    fun getVoucherList(request: RequestVoucherList){
        CoroutineScope(Dispatchers.Main).launch {
            val response = repositoryTl.getVoucherList(request)
            // The flag is cleared before the new value is set, so a mark the view left on the
            // earlier list cannot suppress this one.
            valesHandled = false
            if(response != null) {
                valesList.value = response
            }else{
                // A null response is still posted, so observers are notified that the request
                // returned nothing.
                valesList.value = null
            }
        }
    }


    fun validateVoucher(request: RequestValidateVoucher){
        CoroutineScope(Dispatchers.Main).launch {
            val response = repositoryTl.validateVoucher(request)
            if(response != null) {
                voucherResponse.value = response
            }else{
                voucherResponse.value = null
            }
        }
    }
}
