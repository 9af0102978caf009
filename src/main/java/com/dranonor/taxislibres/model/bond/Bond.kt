/*
 * Gson maps a bond's code, amount, expiry and terms from same-named JSON keys, all as nullable
 * strings.
 */
package com.dranonor.taxislibres.model.bond

import com.google.gson.annotations.SerializedName

data class Bond (@SerializedName("code") val code: String?, @SerializedName("amount") val amount: String?,
              @SerializedName("dateExp") val dateExp: String?, @SerializedName("terms") val terms: String?)
