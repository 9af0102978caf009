/*
 * Fetches the user's current service from the remote repository and, when the response has status
 * true and code "US01", stores it in the local service database. The work runs in viewModelScope,
 * so it is cancelled when the view model is cleared, while the database insert is moved to
 * Dispatchers.IO.
 */
package com.dranonor.taxislibres.splash

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dranonor.taxislibres.repository.RepositoryServiceDataBase
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel(application: Application) : AndroidViewModel(application) {

    internal var repositoryTl = RepositoryTaxisLibres()
    internal var repoDatabaseService = RepositoryServiceDataBase(application)

    //States
    private val FOUND_SERVICE = "US01"

    fun getCurrentService(phoneNumber: Long) {
        viewModelScope.launch {

            val result = repositoryTl.getCurrentService(phoneNumber)

            // A null result or any other status code stores nothing.
            if (result != null) {
                if (result.status && result.statusCode == FOUND_SERVICE){
                    withContext(Dispatchers.IO){

                        // toServiceDb returns null when required fields are missing, and then the
                        // insert is skipped.
                        result.objectX.toServiceDb()?.let {
                            repoDatabaseService.insert(it)
                        }

                    }
                }
            }

        }
    }
}
