/*
 * Holds one contact row: a phone number and its city name.
 */
package com.dranonor.taxislibres.contact

data class DataCallUs(
    val phoneNumber: String,
    val city: String
)
