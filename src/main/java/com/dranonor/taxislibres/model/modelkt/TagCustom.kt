/*
 * Pairs a name string with map MarkerOptions; both fields can be reassigned.
 */
package com.dranonor.taxislibres.model.modelkt

import org.xms.g.maps.model.MarkerOptions

data class TagCustom(
    var nameMarker: String,
    var markerOptions: MarkerOptions
)
