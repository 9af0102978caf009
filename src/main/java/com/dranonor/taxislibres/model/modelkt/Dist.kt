/*
 * Wraps the single Double that Gson reads from the "calculated" key.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class Dist(
        @SerializedName("calculated")
        val calculated: Double
)
