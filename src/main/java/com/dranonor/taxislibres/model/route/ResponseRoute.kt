package com.dranonor.taxislibres.model.route

/** The routing API's answer; the first route is the one drawn. */
data class ResponseRoute(val routes: List<Route>)

/** A route: its points as [longitude, latitude], its duration in seconds and distance in metres. */
data class Route(val geometry: Geometry, val duration: Double, val distance: Double)

data class Geometry(val coordinates: List<List<Double>>)
