/*
 * One push-notification token paired with its provider name, sent in update requests.
 */
package com.dranonor.taxislibres.model.updateuser

import com.google.gson.annotations.SerializedName

data class TokensPush(
    @SerializedName("proveedor")
    val proveedor: String,
    @SerializedName("token")
    val token: String
)
