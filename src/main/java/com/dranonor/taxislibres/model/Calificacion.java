package com.dranonor.taxislibres.model;

/** The rider's score of a finished ride, with a comment for low scores. */
public class Calificacion {
    public Integer calificacion;
    public Integer servicio;
    public String comentario;
}
