package com.dranonor.taxislibres.model

/** One Lupap suggestion: an address or a place, looked up by id or by name when picked. */
data class ResponseAutoCompleteLupap(
    val id: String?,
    val name: String?,
    val city: String?,
    val type: String?
)
