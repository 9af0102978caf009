/*
 * Gson builds this class from JSON that holds a desc string and an eliminated flag.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class ResponseDeleteCreditCard(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("eliminated")
    val eliminated: Boolean
)
