/*
 * A suggestion has an id and may lack an address label or a position, and items itself may be
 * null.
 */
package com.dranonor.taxislibres.model.responseautocompletehere

/** HERE's autosuggest answer. */
data class ResponseAutocompleteHere(val items: List<Item>?)

data class Item(val id: String, val address: Address?, val position: Position?)

data class Address(val label: String?)

data class Position(val lat: Double, val lng: Double)
