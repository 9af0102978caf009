/*
 * Exposes login and user-migration results to observers as LiveData, filled through
 * RepositoryLogin on viewModelScope. Each result has a getter that creates its MutableLiveData on
 * first use and a request method that launches a coroutine and stores the repository's answer
 * there. Call the getter before its request method, because the request dereferences the holder
 * with !!.
 */
package com.dranonor.taxislibres.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.migrate.RequestUserMigrate
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser

import kotlinx.coroutines.launch

class LoginViewModel(private val repository: RepositoryLogin) : ViewModel() {

    /**
     * Stays null until loginUser() is first called; after that, every call returns this same
     * instance.
     */
    private var responseLogin: MutableLiveData<ResponseLogin>? = null
    fun loginUser(): LiveData<ResponseLogin>{
        if (responseLogin == null) { responseLogin = MutableLiveData() }
        return responseLogin!!
    }
    fun requestLogin(requestLogin: RequestLogin){
        viewModelScope.launch {
            // A failed login arrives as null, so observers must handle a null ResponseLogin.
            responseLogin!!.value = repository.loginUser(requestLogin)
        }
    }
    private var responseUpdateUser: MutableLiveData<ResponseUpdateUser>? = null
    fun userMigrated(): LiveData<ResponseUpdateUser>{
        if (responseUpdateUser == null) { responseUpdateUser = MutableLiveData() }
        return responseUpdateUser!!
    }
    fun migrateUser(requestUserMigrate: RequestUserMigrate){
        viewModelScope.launch {
            responseUpdateUser!!.value = repository.migrateUser(requestUserMigrate)
        }
    }


    class LoginViewModelFactory(private val repository: RepositoryLogin):
        ViewModelProvider.NewInstanceFactory(){
        /**
         * Returns a LoginViewModel around the given repository whatever modelClass is asked for.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LoginViewModel(repository) as T
        }
    }
}
