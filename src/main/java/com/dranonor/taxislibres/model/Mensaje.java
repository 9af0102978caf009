package com.dranonor.taxislibres.model;

/** A chat message of a ride; toUser marks the ones the driver sent. */
public class Mensaje {
    public Integer id;
    public String mensaje;
    public Integer servicio;
    public Long fechaCreacion;
    public boolean toUser;
}
