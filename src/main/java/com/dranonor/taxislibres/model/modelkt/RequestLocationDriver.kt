/*
 * Gson request body sending a single idConductor under that JSON key.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName

data class RequestLocationDriver(@SerializedName("idConductor") val idConductor: String)
