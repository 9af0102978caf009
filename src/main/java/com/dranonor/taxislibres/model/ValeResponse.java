/*
 * Mutable result object holding ten String properties with plain get/set pairs and no logic, so it
 * returns exactly what a producer set and null for anything left unset.
 */
package com.dranonor.taxislibres.model;

@SuppressWarnings("unused")
public class ValeResponse {

    private String empresa;
    /**
     * error and msjError are stored independently; neither is derived from the other.
     */
    private String error;
    private String estadoVale;
    /**
     * The names identificacion and nombre differ from the request type's identificacionTaxista and
     * nomClientes, so copying between the two types by property name would not carry those values
     * across.
     */
    private String identificacion;
    private String msjError;
    private String nombre;
    private String numeroVale;
    private String tipoVale;
    /**
     * user and usuario are separate fields here as well; setting one does not fill the other.
     */
    private String user;
    private String usuario;

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getEstadoVale() {
        return estadoVale;
    }

    public void setEstadoVale(String estadoVale) {
        this.estadoVale = estadoVale;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getMsjError() {
        return msjError;
    }

    public void setMsjError(String msjError) {
        this.msjError = msjError;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNumeroVale() {
        return numeroVale;
    }

    public void setNumeroVale(String numeroVale) {
        this.numeroVale = numeroVale;
    }

    public String getTipoVale() {
        return tipoVale;
    }

    public void setTipoVale(String tipoVale) {
        this.tipoVale = tipoVale;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
