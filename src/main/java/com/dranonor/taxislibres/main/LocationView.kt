package com.dranonor.taxislibres.main

import android.location.Location

/** A screen that shows the rider's position. */
interface LocationView {
    fun onLocation(location: Location?)

    /** HMS Core lacks the location permission, which only its own settings can give. */
    fun onEnablePermissionHmsCore()
}
