/*
 * Keeps the results of three account requests (send a code, validate the user, update the user) as
 * LiveData for the screen to observe. Each getter creates its LiveData on the first call, and the
 * matching request method runs the repository call in viewModelScope and posts the result there.
 * The getter must therefore be called before its request method.
 */
package com.dranonor.taxislibres.register.registerkt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.model.sendcodew.ResponseSendCode
import com.dranonor.taxislibres.model.updateuser.RequestUpdateUser
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.model.validateuser.RequestValidateUser
import com.dranonor.taxislibres.model.validateuser.ResponseValidateUser
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.launch

class SmsVerificationViewModel : ViewModel() {

    /**
     * Created only in codeSent(); it stays null until then, and requestSendCode dereferences it
     * with !!.
     */
    private var responseSendCode: MutableLiveData<ResponseSendCode>? = null
    private var responseValidateUser: MutableLiveData<ResponseValidateUser>? = null
    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null

    private var repository = RepositoryTaxisLibres()

    /**
     * Lazily creates the holder on the first call and returns the same instance afterwards, so
     * observers registered earlier keep receiving the values set by requestValidateUser.
     */
    fun userValidated(): LiveData<ResponseValidateUser> {
        if (responseValidateUser == null) {
            responseValidateUser = MutableLiveData()
        }
        return responseValidateUser!!
    }

    /**
     * Precondition: userValidated() has already been called, or the !! on the still-null field
     * throws inside the coroutine.
     */
    fun requestValidateUser(user: RequestValidateUser) {
        viewModelScope.launch {
            responseValidateUser!!.value = repository.validateUser(user)
        }
    }

    fun userUpdated(): LiveData<ResponseUpdateUser> {
        if (responseUpdateUser == null) {
            responseUpdateUser = MutableLiveData()
        }
        return responseUpdateUser!!
    }

    /**
     * Requires userUpdated() to have been called first. The coroutine is cancelled with the
     * ViewModel, so a result arriving after that is dropped.
     */
    fun requestUpdateUser(user: RequestUpdateUser) {
        viewModelScope.launch {
            responseUpdateUser!!.value = repository.updateUser(user)
        }
    }

    fun codeSent(): LiveData<ResponseSendCode> {
        if (responseSendCode == null) {
            responseSendCode = MutableLiveData()
        }
        return responseSendCode!!
    }

    /**
     * Requires codeSent() first. The result replaces any earlier value, so observers see only the
     * latest response.
     */
    fun requestSendCode(phoneNumber: Long) {
        viewModelScope.launch {
            responseSendCode!!.value = repository.sendCodeByWhatsapp(phoneNumber)
        }
    }
}
