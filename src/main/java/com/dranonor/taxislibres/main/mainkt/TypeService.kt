package com.dranonor.taxislibres.main.mainkt

/** The kinds of taxi a rider can ask for, as the backend names them. */
enum class TypeService(val value: String) {
    BASIC("NORMAL"),
    LUJO("LUJO"),
    PREMIUM("PREMIUM")
}
