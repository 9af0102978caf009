/*
 * Keeps the result of the user-update request as LiveData for SelectEmailActivity and runs that
 * request through RepositoryTaxisLibres in a coroutine. The LiveData is created lazily by
 * userUpdated, so userUpdated must be called before requestUpdateUser, whose non-null assertion
 * otherwise throws.
 */
package com.dranonor.taxislibres.enteremail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectEmailViewModel : ViewModel() {

    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null
    private var repositoryTl : RepositoryTaxisLibres =
        RepositoryTaxisLibres()

    /**
     * Repeated calls return the same instance, so existing observers keep receiving later results.
     */
    fun userUpdated(): LiveData<ResponseUpdateUser> {
        if (responseUpdateUser == null){
            responseUpdateUser = MutableLiveData()
        }
        return responseUpdateUser!!
    }

    fun requestUpdateUser(requestUpdateUser: RequestUpdateUser){
        // Each call starts a coroutine in a new scope on the main dispatcher, so setting value
        // there runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            responseUpdateUser!!.value = repositoryTl.updateUser(requestUpdateUser)
        }
    }

}
