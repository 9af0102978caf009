package com.dranonor.taxislibres.profileuser

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserProfileViewModel : ViewModel() {


    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null

    private var repositoryTl = RepositoryTaxisLibres()

    /**
     * Creates the LiveData on first call. requestUpdateUser asserts it non-null, so this must be
     * called first.
     */
    fun userUpdated(): LiveData<ResponseUpdateUser> {
        if (responseUpdateUser == null) {
            responseUpdateUser = MutableLiveData()
        }
        return responseUpdateUser!!
    }

    fun requestUpdateUser(requestUpdateUser: RequestUpdateUser) {
        // The Main dispatcher is used because setting LiveData.value must happen on the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            responseUpdateUser!!.value = repositoryTl.updateUser(requestUpdateUser)
        }
    }
}
