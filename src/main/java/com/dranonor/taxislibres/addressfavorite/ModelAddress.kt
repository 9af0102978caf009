package com.dranonor.taxislibres.addressfavorite

import org.xms.g.maps.model.LatLng

/**
 * A saved address as the frequent-site lists show it. latLng is null unless both coordinates are
 * given.
 */
class ModelAddress(lat: Double?, lon: Double?, val address: String?) {
    val latLng: LatLng? = if (lat != null && lon != null) LatLng(lat, lon) else null
}
