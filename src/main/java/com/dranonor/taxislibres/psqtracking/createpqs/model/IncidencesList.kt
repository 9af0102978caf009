/*
 * Response wrapper whose nullable data holds the entries and whose nullable error holds a failure.
 */
package com.dranonor.taxislibres.psqtracking.createpqs.model

import com.google.gson.annotations.SerializedName

data class IncidencesList(
    @SerializedName("data")
    var data: List<DataList>?,
    @SerializedName("error")
    val error: Error?
)
