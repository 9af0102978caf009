/*
 * Helper functions for the login screen that check the phone format and map a response's success
 * flag and code to a StateLogin.
 */
package com.dranonor.taxislibres.login

fun checkTermsAndCondition(phoneNumber: String): Boolean {
    // Accepts exactly ten characters, all ASCII digits.
    return phoneNumber.isNotEmpty() && phoneNumber.length == 10 && checkNumbers(phoneNumber)
}

fun checkNumbers(phoneNumber: String): Boolean {
    // The anchors together with matches test the whole string, and the plus rejects an empty one.
    val patron = "^[0-9]+$".toRegex()
    return patron.matches(phoneNumber)
}

fun validateStatusLoginResponse(status: Boolean?, code: String): StateLogin {

    // Stays WITHOUT_ANSWER unless status is true and the code is listed: (true, "LU05") gives
    // LOGIN_SUCCESSFULL, while (null, "LU05") or (true, "LU99") gives WITHOUT_ANSWER.
    var state: StateLogin = StateLogin.WITHOUT_ANSWER

    if (status == true) {
        if (code.equals("LU05")) {
            state = StateLogin.LOGIN_SUCCESSFULL
        } else if (code.equals("LU02") || code.equals("LU10")) {
            state = StateLogin.NEW_USER
        } else if (code.equals("LU04")) {
            state = StateLogin.USER_CHANGED_DEVICE
        } else if (code.equals("LU11")) {
            state = StateLogin.CODE_USER_OUTDATED
        }
    }

    return state
}

fun checkTermsAndCondition(condition: Boolean, terms: Boolean): Boolean {
    return condition && terms
}
