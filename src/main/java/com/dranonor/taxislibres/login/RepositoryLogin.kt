/*
 * Runs the login and user-migration network calls through an Apik service and turns each outcome
 * into a nullable result. Both methods await the call and return the body on a successful status.
 * They return null on an error status or on any exception, and log only the exception case under
 * the class tag.
 */
package com.dranonor.taxislibres.login

import com.dranonor.taxislibres.managerservice.kt.ApiClientk
import com.dranonor.taxislibres.managerservice.kt.Apik
import com.dranonor.taxislibres.model.login.RequestLogin
import com.dranonor.taxislibres.model.login.ResponseLogin
import com.dranonor.taxislibres.model.migrate.RequestUserMigrate
import com.dranonor.taxislibres.model.updateuser.ResponseUpdateUser
import com.dranonor.taxislibres.tools.LogTaxisLibres

class RepositoryLogin(private val apiClientK: ApiClientk) {
    private val TAG: String = RepositoryLogin::class.java.simpleName
    suspend fun loginUser(requestLogin: RequestLogin): ResponseLogin? {
        // This is outside the try, so a null client throws to the caller instead of returning
        // null.
        val apik = apiClientK.getClientUserApp()!!.create(Apik::class.java)
        return try {
            apik.loginUser(requestLogin).await().let { response ->
                if (response.isSuccessful) {
                    // A successful response may still have an empty body, which comes back here as
                    // null.
                    response.body()
                } else {
                    response.code()
                    null
                }
            }
        } catch ( e : Exception){
            LogTaxisLibres.i(TAG,"Response Exception loginUser: ${e.message}")
            null
        }
    }
    suspend fun migrateUser(requestUserMigrate: RequestUserMigrate): ResponseUpdateUser?{
        // A new Apik proxy is built on every call rather than kept between calls.
        val apik = apiClientK.getClientUserApp()!!.create(Apik::class.java)
        return try {
            apik.migrateUser(requestUserMigrate).await().let { response ->
                if (response.isSuccessful) {
                    response.body()
                } else {
                    null
                }
            }
        } catch ( e : Exception){
            LogTaxisLibres.i(TAG,"Response Exception migrateUser: ${e.message}")
            null
        }
    }
}
