/*
 * Mutable carrier of thirty String properties, each with a plain getter and setter and no other
 * logic, so whatever a caller sets is exactly what any reader gets back.
 */
package com.dranonor.taxislibres.model;

/**
 * The annotation only silences unused-member warnings at compile time and changes nothing at run
 * time.
 */
@SuppressWarnings("unused")
public class ValeRequest {

    private String codCiudad;
    /**
     * Cost values are kept as text and never parsed here, so any number format the caller supplies
     * passes through unchanged and nothing checks that it is numeric.
     */
    private String costoCarrera;
    private String costoCarreraTaximetro;
    private String direccionFinal;
    private String direccionInicial;
    private String empresa;
    private String empresaId;
    /**
     * error and msjError are separate fields; setting one leaves the other untouched, so a reader
     * has to check whichever one the producer actually fills.
     */
    private String error;
    private String estadoVale;
    private String fecha;
    private String identificacionTaxista;
    private String ip;
    private String keyCommand;
    /**
     * Both ends' latitude and longitude are Strings, so no numeric conversion or range check
     * happens here and a malformed coordinate only surfaces wherever it is later parsed.
     */
    private String latitudFinal;
    private String latitudInicial;
    /**
     * login, user and usuario are three independent fields; nothing copies a value from one into
     * another.
     */
    private String login;
    private String longitudFinal;
    private String longitudInicial;
    private String msjError;
    private String nomClientes;
    private String numServicio;
    private String numeroVale;
    private String pin;
    private String placa;
    private String recargoNocturno;
    /**
     * The field keeps the spelling recargoPuertaAuerto, and its accessors match that spelling
     * exactly; renaming only one side breaks bean-style property matching between them.
     */
    private String recargoPuertaAuerto;
    private String tipoVale;
    private String user;
    private String usuario;
    private String valCorreoElec;

    /**
     * Each getter returns the stored reference as is and each setter overwrites it with no null
     * check, so passing null clears a field and an unset field reads back as null.
     */
    public String getCodCiudad() {
        return codCiudad;
    }

    public void setCodCiudad(String codCiudad) {
        this.codCiudad = codCiudad;
    }

    public String getCostoCarrera() {
        return costoCarrera;
    }

    public void setCostoCarrera(String costoCarrera) {
        this.costoCarrera = costoCarrera;
    }

    public String getCostoCarreraTaximetro() {
        return costoCarreraTaximetro;
    }

    public void setCostoCarreraTaximetro(String costoCarreraTaximetro) {
        this.costoCarreraTaximetro = costoCarreraTaximetro;
    }

    public String getDireccionFinal() {
        return direccionFinal;
    }

    public void setDireccionFinal(String direccionFinal) {
        this.direccionFinal = direccionFinal;
    }

    public String getDireccionInicial() {
        return direccionInicial;
    }

    public void setDireccionInicial(String direccionInicial) {
        this.direccionInicial = direccionInicial;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(String empresaId) {
        this.empresaId = empresaId;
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

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getIdentificacionTaxista() {
        return identificacionTaxista;
    }

    public void setIdentificacionTaxista(String identificacionTaxista) {
        this.identificacionTaxista = identificacionTaxista;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getKeyCommand() {
        return keyCommand;
    }

    public void setKeyCommand(String keyCommand) {
        this.keyCommand = keyCommand;
    }

    public String getLatitudFinal() {
        return latitudFinal;
    }

    public void setLatitudFinal(String latitudFinal) {
        this.latitudFinal = latitudFinal;
    }

    public String getLatitudInicial() {
        return latitudInicial;
    }

    public void setLatitudInicial(String latitudInicial) {
        this.latitudInicial = latitudInicial;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLongitudFinal() {
        return longitudFinal;
    }

    public void setLongitudFinal(String longitudFinal) {
        this.longitudFinal = longitudFinal;
    }

    public String getLongitudInicial() {
        return longitudInicial;
    }

    public void setLongitudInicial(String longitudInicial) {
        this.longitudInicial = longitudInicial;
    }

    public String getMsjError() {
        return msjError;
    }

    public void setMsjError(String msjError) {
        this.msjError = msjError;
    }

    public String getNomClientes() {
        return nomClientes;
    }

    public void setNomClientes(String nomClientes) {
        this.nomClientes = nomClientes;
    }

    public String getNumServicio() {
        return numServicio;
    }

    public void setNumServicio(String numServicio) {
        this.numServicio = numServicio;
    }

    public String getNumeroVale() {
        return numeroVale;
    }

    public void setNumeroVale(String numeroVale) {
        this.numeroVale = numeroVale;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getRecargoNocturno() {
        return recargoNocturno;
    }

    public void setRecargoNocturno(String recargoNocturno) {
        this.recargoNocturno = recargoNocturno;
    }

    public String getRecargoPuertaAuerto() {
        return recargoPuertaAuerto;
    }

    public void setRecargoPuertaAuerto(String recargoPuertaAuerto) {
        this.recargoPuertaAuerto = recargoPuertaAuerto;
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

    public String getValCorreoElec() {
        return valCorreoElec;
    }

    public void setValCorreoElec(String valCorreoElec) {
        this.valCorreoElec = valCorreoElec;
    }
}
