/*
 * Holds card details that Gson reads from JSON, one read-only property per key of the same name.
 */
package com.dranonor.taxislibres.model.servicedetails

import com.google.gson.annotations.SerializedName

/**
 * Covers holder name, email, cellphone, identification, card brand, last digits and acceptance
 * date, all kept as strings.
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
    @SerializedName("identification")
    val identification: String,
    @SerializedName("lastDigits")
    val lastDigits: String,
    @SerializedName("lastName")
    val lastName: String
)
