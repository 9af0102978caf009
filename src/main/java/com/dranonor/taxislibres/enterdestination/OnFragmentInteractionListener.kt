package com.dranonor.taxislibres.enterdestination

/**
 * Implemented by the host of ListFavoriteFragmentBottomS, which reports the saved address the user
 * picked as destination, or that the user wants a service without destination.
 */
interface OnFragmentInteractionListener {
    fun onFragmentInteraction(address: String?, latitude: Double, longitude: Double, name: String?)
    fun requestServiceWithoutDestination()
}
