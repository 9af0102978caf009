package com.dranonor.taxislibres.enteremail.providers

/**
 * Receives the Facebook profile that FacebookCallbackRes reads from the Graph "me" request.
 */
interface ResponseDataFacebook {
    fun userProfileFacebook(name: String, email: String, id: String)
}
