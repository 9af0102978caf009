package com.dranonor.taxislibres.model.reshistoryservice

import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content

/** One page of the rider's finished rides; pages are counted from 0. */
data class ResponseServiceHistory(
    val content: List<Content>?,
    val number: Int,
    val size: Int,
    val totalElements: Int,
    val totalPages: Int,
    val first: Boolean,
    val last: Boolean,
    val empty: Boolean
)
