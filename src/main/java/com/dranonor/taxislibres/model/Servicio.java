/*
 * Holds one ride or reservation as plain state: each private field has a getter that returns it
 * and a setter that stores it, and no method checks, converts or derives a value. Every field has
 * a wrapper or reference type, so any of them may be null when the backend leaves it out. As a
 * Serializable object it is written out together with its ResponseEstimateCost fare, which must
 * itself be serializable or writing a ride that has a fare fails. No serialVersionUID is declared,
 * so Java computes one from the class's shape; adding, removing or retyping a field makes rides
 * serialized earlier fail to deserialize.
 */
package com.dranonor.taxislibres.model;

import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost;

import java.io.Serializable;

/**
 * A ride or a reservation as the backend sends and receives it; the JSON keys are the field names.
 */
public class Servicio implements Serializable {

    /**
     * Three identifiers of different types sit side by side: this Integer, the String idReserva
     * and the Long idServicioRa. None is derived from another here, so each must be set on its
     * own.
     */
    private Integer id;
    private String idReserva;
    private Long idServicioRa;
    /**
     * Raw state text with no check. A comparison with StateReservation must use its value, such as
     * "CONFIRMADO", not the constant's name CONFIRMED.
     */
    private String estado;
    private String estadoReserva;
    /**
     * The reservation date stays as unparsed text, while fecha below is a Long; nothing here keeps
     * the two in step.
     */
    private String fechaReserva;
    private String correoElectronico;
    /**
     * The user as a numeric id; the name travels separately in nombreUsuario.
     */
    private Integer usuario;
    private String nombreUsuario;
    private String telefonoOrigen;
    private String tipoServicio;
    /**
     * Money and other numbers are boxed Doubles, so a null one throws NullPointerException when
     * unboxed into a double, e.g. in arithmetic.
     */
    private Double propina;
    private String origen;
    private String medioPago;
    private String numeroVale;
    private Integer idCiudad;
    /**
     * The origin coordinates are each boxed and set on their own, so one may be null while the
     * other is not, and a map position needs both.
     */
    private Double latitud;
    private Double longitud;
    /**
     * The destination coordinates follow the same rule and are independent of the origin pair.
     */
    private Double latitudDestino;
    private Double longitudDestino;
    private Integer idCard;
    private String procesoJBPM;
    private String direccionPrincipal;
    private String direccionDestino;
    private Double costo;
    /**
     * The fare travels inside the ride, as a nested JSON object under the key tarifa.
     */
    private ResponseEstimateCost tarifa;
    private String barrioOrigen;
    private Integer caducidadAsignacionServicio;
    /**
     * A third address string beside direccionPrincipal and direccionDestino; none of the three is
     * built from the others here.
     */
    private String direccionMostrar;
    private Long fecha;
    private String tamanoVehiculo;
    private String tipoAsignacion;
    private String descPago;
    /**
     * SesionConductor nests the driver, the car and the ratings, but here the assigned driver's
     * values are flat fields of the ride, down to promedioConductorAsignado.
     */
    private String idConductorAsignado;
    private String nombreConductorAsignado;
    private String placaAutomovilAsignado;
    private String marcaAutomovilAsignado;
    private String lineaAutomovilAsignado;
    private Double promedioConductorAsignado;
    private String telefonoDestino;
    private String photoDriver;

    /**
     * Getters return the boxed field as it is, null until set. Compare ids with equals, because ==
     * on Integer objects compares references and can fail outside the small cached range.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Setters store the argument unchecked, null included, and nothing else changes with it.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdReserva() {
        return idReserva;
    }

    public void setIdReserva(String idReserva) {
        this.idReserva = idReserva;
    }

    public Long getIdServicioRa() {
        return idServicioRa;
    }

    public void setIdServicioRa(Long idServicioRa) {
        this.idServicioRa = idServicioRa;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getEstadoReserva() {
        return estadoReserva;
    }

    public void setEstadoReserva(String estadoReserva) {
        this.estadoReserva = estadoReserva;
    }

    public String getFechaReserva() {
        return fechaReserva;
    }

    public void setFechaReserva(String fechaReserva) {
        this.fechaReserva = fechaReserva;
    }

    public String getCorreoElectronico() {
        return correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    public Integer getUsuario() {
        return usuario;
    }

    public void setUsuario(Integer usuario) {
        this.usuario = usuario;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getTelefonoOrigen() {
        return telefonoOrigen;
    }

    public void setTelefonoOrigen(String telefonoOrigen) {
        this.telefonoOrigen = telefonoOrigen;
    }

    public String getTipoServicio() {
        return tipoServicio;
    }

    public void setTipoServicio(String tipoServicio) {
        this.tipoServicio = tipoServicio;
    }

    public Double getPropina() {
        return propina;
    }

    public void setPropina(Double propina) {
        this.propina = propina;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public String getNumeroVale() {
        return numeroVale;
    }

    public void setNumeroVale(String numeroVale) {
        this.numeroVale = numeroVale;
    }

    public Integer getIdCiudad() {
        return idCiudad;
    }

    public void setIdCiudad(Integer idCiudad) {
        this.idCiudad = idCiudad;
    }

    /**
     * Null when no origin point was set, so callers must check it before building a position.
     */
    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Double getLatitudDestino() {
        return latitudDestino;
    }

    public void setLatitudDestino(Double latitudDestino) {
        this.latitudDestino = latitudDestino;
    }

    public Double getLongitudDestino() {
        return longitudDestino;
    }

    public void setLongitudDestino(Double longitudDestino) {
        this.longitudDestino = longitudDestino;
    }

    public Integer getIdCard() {
        return idCard;
    }

    public void setIdCard(Integer idCard) {
        this.idCard = idCard;
    }

    public String getProcesoJBPM() {
        return procesoJBPM;
    }

    public void setProcesoJBPM(String procesoJBPM) {
        this.procesoJBPM = procesoJBPM;
    }

    public String getDireccionPrincipal() {
        return direccionPrincipal;
    }

    public void setDireccionPrincipal(String direccionPrincipal) {
        this.direccionPrincipal = direccionPrincipal;
    }

    public String getDireccionDestino() {
        return direccionDestino;
    }

    public void setDireccionDestino(String direccionDestino) {
        this.direccionDestino = direccionDestino;
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        this.costo = costo;
    }

    /**
     * Returns the stored fare object itself, so changes made to it show in this ride.
     */
    public ResponseEstimateCost getTarifa() {
        return tarifa;
    }

    /**
     * Keeps the caller's object, not a copy, so later changes to that object also change this
     * ride's fare.
     */
    public void setTarifa(ResponseEstimateCost tarifa) {
        this.tarifa = tarifa;
    }

    public String getBarrioOrigen() {
        return barrioOrigen;
    }

    public void setBarrioOrigen(String barrioOrigen) {
        this.barrioOrigen = barrioOrigen;
    }

    public Integer getCaducidadAsignacionServicio() {
        return caducidadAsignacionServicio;
    }

    public void setCaducidadAsignacionServicio(Integer caducidadAsignacionServicio) {
        this.caducidadAsignacionServicio = caducidadAsignacionServicio;
    }

    public String getDireccionMostrar() {
        return direccionMostrar;
    }

    public void setDireccionMostrar(String direccionMostrar) {
        this.direccionMostrar = direccionMostrar;
    }

    /**
     * A Long kept as received; this class gives it no unit or time zone.
     */
    public Long getFecha() {
        return fecha;
    }

    public void setFecha(Long fecha) {
        this.fecha = fecha;
    }

    public String getTamanoVehiculo() {
        return tamanoVehiculo;
    }

    public void setTamanoVehiculo(String tamanoVehiculo) {
        this.tamanoVehiculo = tamanoVehiculo;
    }

    public String getTipoAsignacion() {
        return tipoAsignacion;
    }

    public void setTipoAsignacion(String tipoAsignacion) {
        this.tipoAsignacion = tipoAsignacion;
    }

    public String getDescPago() {
        return descPago;
    }

    public void setDescPago(String descPago) {
        this.descPago = descPago;
    }

    /**
     * The driver id is a String, as in SesionConductor.Conductor.id, while the ride's own id is an
     * Integer.
     */
    public String getIdConductorAsignado() {
        return idConductorAsignado;
    }

    public void setIdConductorAsignado(String idConductorAsignado) {
        this.idConductorAsignado = idConductorAsignado;
    }

    public String getNombreConductorAsignado() {
        return nombreConductorAsignado;
    }

    public void setNombreConductorAsignado(String nombreConductorAsignado) {
        this.nombreConductorAsignado = nombreConductorAsignado;
    }

    public String getPlacaAutomovilAsignado() {
        return placaAutomovilAsignado;
    }

    public void setPlacaAutomovilAsignado(String placaAutomovilAsignado) {
        this.placaAutomovilAsignado = placaAutomovilAsignado;
    }

    public String getMarcaAutomovilAsignado() {
        return marcaAutomovilAsignado;
    }

    public void setMarcaAutomovilAsignado(String marcaAutomovilAsignado) {
        this.marcaAutomovilAsignado = marcaAutomovilAsignado;
    }

    public String getLineaAutomovilAsignado() {
        return lineaAutomovilAsignado;
    }

    public void setLineaAutomovilAsignado(String lineaAutomovilAsignado) {
        this.lineaAutomovilAsignado = lineaAutomovilAsignado;
    }

    public Double getPromedioConductorAsignado() {
        return promedioConductorAsignado;
    }

    public void setPromedioConductorAsignado(Double promedioConductorAsignado) {
        this.promedioConductorAsignado = promedioConductorAsignado;
    }

    public String getTelefonoDestino() {
        return telefonoDestino;
    }

    public void setTelefonoDestino(String telefonoDestino) {
        this.telefonoDestino = telefonoDestino;
    }

    public String getPhotoDriver() {
        return photoDriver;
    }

    public void setPhotoDriver(String photoDriver) {
        this.photoDriver = photoDriver;
    }
}
