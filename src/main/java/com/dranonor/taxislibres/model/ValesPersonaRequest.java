/*
 * Small mutable holder of five String properties with plain getters and setters; every field
 * starts null and is returned exactly as set, with no validation.
 */
package com.dranonor.taxislibres.model;

@SuppressWarnings("unused")
public class ValesPersonaRequest {

    private String empresaId;
    private String keyCommand;
    private String login;
    /**
     * numeroVale is a String here as in the other request type, so the value moves between them
     * without conversion.
     */
    private String numeroVale;
    /**
     * telefono is kept as text, so any leading zeros or symbols in it are preserved and its format
     * is never checked.
     */
    private String telefono;

    public String getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(String empresaId) {
        this.empresaId = empresaId;
    }

    public String getKeyCommand() {
        return keyCommand;
    }

    public void setKeyCommand(String keyCommand) {
        this.keyCommand = keyCommand;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNumeroVale() {
        return numeroVale;
    }

    public void setNumeroVale(String numeroVale) {
        this.numeroVale = numeroVale;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
