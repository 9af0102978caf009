package com.dranonor.taxislibres.enteremail.providers

/**
 * Receives the email of the account signed in through GoogleSignInHms; the context that builds it
 * must implement this.
 */
interface AccountUserHuawei {
    fun email(email: String)
}
