/*
 * Ties one DetailsCost to the idServicio it belongs to.
 */
package com.dranonor.taxislibres.model.modelkt

data class DetailsCostByService (
        val idServicio: Int,
        val detailsCost: DetailsCost
)
