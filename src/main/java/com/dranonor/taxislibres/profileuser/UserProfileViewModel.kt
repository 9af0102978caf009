/*
 * Exposes the outcome of a user update as LiveData. The view first observes userUpdated(), then
 * calls requestUpdateUser(), whose coroutine stores the repository's response in that LiveData.
 */
package com.dranonor.taxislibres.profileuser

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.launch

class UserProfileViewModel : ViewModel() {


    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null

    private var repositoryTl = RepositoryTaxisLibres()

    /**
     * Creates the LiveData on first call. It must run before requestUpdateUser, which dereferences
     * the field with !! and would throw while it is still null.
     */
    fun userUpdated(): LiveData<ResponseUpdateUser> {
        if (responseUpdateUser == null) {
            responseUpdateUser = MutableLiveData()
        }
        return responseUpdateUser!!
    }

    fun requestUpdateUser(requestUpdateUser: RequestUpdateUser) {
        // viewModelScope runs on the main thread, where LiveData.value must be set, and is
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            responseUpdateUser!!.value = repositoryTl.updateUser(requestUpdateUser)
        }
    }
}
