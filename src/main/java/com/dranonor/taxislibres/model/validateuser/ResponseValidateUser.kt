/*
 * Gson response model with a description, a success flag, and a statusCode that is held as a
 * String.
 */
package com.dranonor.taxislibres.model.validateuser

import com.google.gson.annotations.SerializedName

data class ResponseValidateUser(

	@SerializedName("desc")
	val desc: String,

	@SerializedName("statusCode")
	val statusCode: String,

	@SerializedName("success")
	val success: Boolean
)
