/*
 * Gson fills these from Google's JSON, so the snake_case names must match its keys, and a missing
 * key keeps the empty default.
 */
package com.dranonor.taxislibres.model

/** Google's reverse geocoding answer. */
class ResponseGeocoderGoogle {
    var status: String? = null
    var results: List<Results>? = null

    class Results {
        var formatted_address: String = ""
        var address_components: List<AddressComponent> = listOf()
    }

    class AddressComponent {
        var long_name: String = ""
        var types: List<String> = listOf()
    }
}
