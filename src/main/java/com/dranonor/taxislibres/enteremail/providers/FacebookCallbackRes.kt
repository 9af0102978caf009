/*
 * Handles the result of a Facebook login. On success it uses the access token to ask the Graph API
 * for the user's profile and hands name, email and id to responseData. Cancel and error are only
 * logged.
 */
package com.dranonor.taxislibres.enteremail.providers

import android.os.Bundle
import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import org.json.JSONObject

class FacebookCallbackRes(var responseData: ResponseDataFacebook) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        Log.d("Data user facebook: ", "access token received")

        // Get data user
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
            try {
                Log.d("FBLOGIN_JSON_RES", `object`.toString())
                Log.d("FBLOGIN_JSON_RES 2", response.jsonObject.toString())
                // The profile is forwarded only when the response has an id. A missing name or
                // email makes getString throw, the exception is caught below, and responseData is
                // then never called.
                if (`object`.has("id")) {
                    val name = `object`.getString("name")
                    val email = `object`.getString("email")
                    val idFb = `object`.getString("id")
                    responseData.userProfileFacebook(name, email, idFb)
                } else {
                    Log.e("FBLOGIN_FAILD", `object`.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "name,email,id,picture.type(large)")
        request.parameters = parameters
        // The request runs asynchronously, so onSuccess returns before the profile callback fires.
        request.executeAsync()
    }

    override fun onCancel() {
        Log.i("LoginActivityDelete", "onCancel")
    }

    override fun onError(error: FacebookException) {
        Log.i("LoginActivityDelete", "onError" + error.message)
    }
}
