package com.dranonor.taxislibres.login

/** What a login answer means for the screen. */
enum class StateLogin {
    LOGIN_SUCCESSFULL,
    NEW_USER,
    USER_CHANGED_DEVICE,
    CODE_USER_OUTDATED,
    WITHOUT_ANSWER
}
