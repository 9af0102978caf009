/*
 * Holds a Lupap geocoding reply as nested mutable objects: a response wraps a geometry with a
 * coordinate list and a set of address parts. Every field starts as null, so parts absent from the
 * data stay null.
 */
package com.dranonor.taxislibres.model

class ResponseGeoLupap {
    @JvmField
    var response: PropertiesLupap? = null

    inner class PropertiesLupap {
        @JvmField
        var geometry: Geometry? = null
        var properties: PropertyAddress? = null

        inner class PropertyAddress {
            var address: String? = null
            var city: String? = null
            var admin1: String? = null
            var admin2: String? = null
            var admin3: String? = null
            var admin4: String? = null
            var admin5: String? = null
            var country: String? = null
            var commonName: String? = null
        }

        inner class Geometry {
            @JvmField
            var coordinates: List<Double>? = null
        }
    }
}
