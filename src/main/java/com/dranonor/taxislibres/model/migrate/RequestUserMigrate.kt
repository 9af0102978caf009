/*
 * Carries a celular and id pair that Gson writes as a JSON object with those two keys.
 */
package com.dranonor.taxislibres.model.migrate

import com.google.gson.annotations.SerializedName

data class RequestUserMigrate(
    @SerializedName("celular")
    val celular: String,
    @SerializedName("id")
    val id: String
)
