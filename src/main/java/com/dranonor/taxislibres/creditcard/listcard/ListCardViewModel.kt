/*
 * Lists and deletes a user's stored credit cards through the repository and publishes each result
 * in its own LiveData for observers. Each call launches a coroutine on the main dispatcher and
 * assigns the repository's return value when it arrives.
 */
package com.dranonor.taxislibres.creditcard.listcard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dranonor.taxislibres.model.modelkt.ResponseDeleteCreditCard
import com.dranonor.taxislibres.model.modelkt.ResponseListCreditCard
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListCardViewModel : ViewModel() {

    private var repositoryTl = RepositoryTaxisLibres()
    var responseListCreditCard : MutableLiveData<ResponseListCreditCard> = MutableLiveData()
    var responseDelteCreditCard : MutableLiveData<ResponseDeleteCreditCard> = MutableLiveData()

    fun listCreditCard(idUsuario : String){
        // Setting value directly needs the main thread, which Dispatchers.Main provides.
        CoroutineScope(Dispatchers.Main).launch {
            responseListCreditCard.value = repositoryTl.listCreditCard(idUsuario)
        }
    }

    fun deleteCreditCard(idUsuario : String, lastNumber : String){
        CoroutineScope(Dispatchers.Main).launch {
            responseDelteCreditCard.value = repositoryTl.deleteCreditCard(idUsuario, lastNumber)
        }
    }
}
