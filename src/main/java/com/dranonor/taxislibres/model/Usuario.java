package com.dranonor.taxislibres.model;

/**
 * The session of a user who logged in with the old app, kept as JSON in the preferences under
 * "Usuario".
 */
public class Usuario {

    public DatosUsuario usuario;

    public static class DatosUsuario {
        public Integer id;
        public String nombre;
        public String email;
        public String telefono;
        /** The account the e-mail came from: "GOOGLE", "HUAWEI" or "FACEBOOK". */
        public String network;
    }
}
