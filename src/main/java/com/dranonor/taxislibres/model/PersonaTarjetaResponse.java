package com.dranonor.taxislibres.model;

/** A stored card of the old payment service, kept as JSON in the preferences. */
public class PersonaTarjetaResponse {
    public String faultError;
    public String resultado;
    public String maskedNumber;
}
