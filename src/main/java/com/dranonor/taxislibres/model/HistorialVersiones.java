/*
 * Carries the installed version's description, code and name to the version check. The private
 * fields are written only through setters, while obligatoria is public and set directly.
 */
package com.dranonor.taxislibres.model;

/** The installed version that the version check sends. */
public class HistorialVersiones {
    private String descripcion;
    private int versionCode;
    private String versionName;
    public int obligatoria;

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
