/*
 * Holds one card record parsed by Gson, with the holder's name, contact details and identification
 * alongside the card brand, last digits, locked and validated flags, value, acceptance date and
 * trmsVersion. Each property reads the JSON key named in its SerializedName annotation.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin types are non-null, but Gson sets fields reflectively, so a key missing from the JSON
 * can leave a field null anyway.
 */
data class Tarjeta(
    @SerializedName("acceptanceDate")
    val acceptanceDate: String,
    @SerializedName("brand")
    val brand: String,
    @SerializedName("cellphone")
    val cellphone: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("firstName")
    val firstName: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("identification")
    val identification: String,
    @SerializedName("lastDigits")
    val lastDigits: String,
    @SerializedName("lastName")
    val lastName: String,
    @SerializedName("locked")
    val locked: Boolean,
    @SerializedName("validated")
    val validated: Boolean,
    @SerializedName("value")
    val value: Int,
    @SerializedName("trmsVersion")
    val  trmsVersion: String,
)
