/*
 * Holds the card-enabling response for EnterCodeActivity. creditCardEnable creates the LiveData on
 * its first call and returns it. enableCreditCard stores the repository's result in it from a
 * coroutine on the main dispatcher.
 */
package com.dranonor.taxislibres.creditcard.entercode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dranonor.taxislibres.model.modelkt.ResponseEnableCard
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnterCodeViewModel : ViewModel() {
   var responseEnableCard: MutableLiveData<ResponseEnableCard>? = null
    private var repositoryTl = RepositoryTaxisLibres()

    fun creditCardEnable() : LiveData<ResponseEnableCard>? {
        if (responseEnableCard == null ) responseEnableCard = MutableLiveData()
        return responseEnableCard
    }

    fun enableCreditCard(idUsuario: String, lastNumber: String, value: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // If creditCardEnable was never called, responseEnableCard is null and the repository
            // is not called at all.
            responseEnableCard?.let {
                // Setting value directly works because this coroutine runs on Dispatchers.Main.
                it.value = repositoryTl.enableCreditCard(idUsuario, lastNumber, value)
            }
        }
    }
}
