/*
 * Holds an address string, its city, and optional GPS latitude and longitude.
 */
package com.dranonor.taxislibres.addressfavorite

data class ModelAddressGps (val address: String?, val city: String?, val lat: Double?, val lng: Double?)
