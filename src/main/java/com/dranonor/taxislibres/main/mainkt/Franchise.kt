package com.dranonor.taxislibres.main.mainkt

/** Card brands, named as the card form sends them (EditTextCreditCard). */
enum class Franchise(val value: String) {
    VISA("VISA"),
    MASTER("MASTERCARD"),
    AMEX("AMEX"),
    DINERS("DINERS")
}
