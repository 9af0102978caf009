package com.dranonor.taxislibres.showRut;

import org.xms.g.maps.model.PolylineOptions;

/**
 * Receives the route line built by ShowRut or ShowRouteTaxiToService, on the main thread.
 */
public interface ResponseLineOptions {
    void lineOptions(PolylineOptions options);
}
