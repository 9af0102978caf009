package com.dranonor.taxislibres.main.mainkt.ui.utilsmap

/** What the map tells the screen that shows it. */
interface MapPresenter {
    fun requestInternetConnection()

    /** The camera came to rest over this point: look up the address there. */
    fun getAddressByLocation(lat: Double, lon: Double)

    fun userGesturedOnMap()

    fun userTappedSomethingOnMap()

    fun appMovedCamera()

    fun selectedMarkerTitleOrigin(latitude: Double, longitude: Double)

    fun selectedMarkerTitleDestination(latitude: Double, longitude: Double)
}
