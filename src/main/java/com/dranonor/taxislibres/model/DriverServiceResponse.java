package com.dranonor.taxislibres.model;

import java.util.List;

/** The driver sessions assigned to a ride, with the ride's state. */
public class DriverServiceResponse {
    public Integer idServicio;
    public String estadoServicio;
    public List<SesionConductor> conductores;
}
