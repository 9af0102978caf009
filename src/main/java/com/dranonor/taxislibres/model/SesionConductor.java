package com.dranonor.taxislibres.model;

/** A driver on duty: the person, the car, the ratings and the photo. */
public class SesionConductor {
    public Conductor conductor;
    public Automovil automovil;
    public Indicadores indicadores;
    public String photoUrl;

    public static class Conductor {
        public String id;
        public String nombres;
        public String celular;
        public String email;
    }

    public static class Automovil {
        public String placa;
        public String marca;
        public String linea;
    }

    public static class Indicadores {
        public Integer calificaciones;
        public Double promedio;
    }
}
