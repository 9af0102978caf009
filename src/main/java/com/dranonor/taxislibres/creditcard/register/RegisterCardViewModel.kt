/*
 * Registers a card and exposes the outcome: registerCard launches the repository call in
 * viewModelScope and stores the returned response in responseRegisterCard for observers to read.
 */
package com.dranonor.taxislibres.creditcard.register

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.model.modelkt.RequestRegisterCard
import com.dranonor.taxislibres.model.modelkt.ResponseRegisterCard
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.launch

class RegisterCardViewModel: ViewModel() {

    var repositoryTl:RepositoryTaxisLibres = RepositoryTaxisLibres()

    var responseRegisterCard: MutableLiveData<ResponseRegisterCard> = MutableLiveData()

    fun registerCard(requestRegisterCard: RequestRegisterCard){
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so value can be set directly; clearing the
            // view model cancels the call.
            responseRegisterCard.value = repositoryTl.registerCard(requestRegisterCard)
        }
    }

}
