/*
 * Sends a user update through RepositoryTaxisLibres and publishes the response in LiveData that
 * the registration screen observes. userUpdated creates that LiveData on its first call, and
 * updateUser writes into it, so userUpdated must be called first.
 */
package com.dranonor.taxislibres.register.registerkt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import kotlinx.coroutines.launch

class EnterUserNameViewModel : ViewModel() {
    private var repository = RepositoryTaxisLibres()
    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null

    fun userUpdated(): LiveData<ResponseUpdateUser> {
        if (responseUpdateUser == null) {
            responseUpdateUser = MutableLiveData<ResponseUpdateUser>()
        }
        return responseUpdateUser!!
    }


    fun updateUser(requestUpdateUser: RequestUpdateUser) {
        // viewModelScope runs on the main thread, so setting value directly is allowed, and the
        // call is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            responseUpdateUser!!.value = repository.updateUser(requestUpdateUser)
        }
    }
}
