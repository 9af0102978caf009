/*
 * Two nullable strings, estado and descripcion, that Gson reads from same-named keys.
 */
package com.dranonor.taxislibres.model.bond

import com.google.gson.annotations.SerializedName

data class ResponseUpdateBondState(
    @SerializedName("estado") val estado: String?,
    @SerializedName("descripcion") val descripcion: String?
)
