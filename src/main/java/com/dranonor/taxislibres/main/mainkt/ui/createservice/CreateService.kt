/*
 * Builds the Servicio object used when a ride is requested. The constructor seeds user id, name
 * and phone from Aplicacion.usuarioK, falling back to Aplicacion.usuario, and sets defaults (state
 * NUEVO, type NORMAL, tip 0.0, origin APP). Every setter then changes that single service
 * instance, so a later call overwrites an earlier one. getServiceCreate finishes the object by
 * clearing fields that do not apply to the chosen payment method and assigning the service code,
 * and configRequestServiceAgain passes a stored ServiceBd through the same setters before
 * finishing.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost

class CreateService : ConfigService {
    private val TAG = CreateService::class.java.simpleName

    private var  service : Servicio= Servicio()

    init {
        // usuarioK is used when it carries idCentral, which is converted with toInt. Otherwise the
        // id comes from usuario, or stays null when neither user object exists.
        val id   =  if( Aplicacion.usuarioK != null && Aplicacion.usuarioK?.usuario?.idCentral != null){
            Aplicacion.usuarioK?.usuario?.idCentral!!.toInt()
        }else{
            if(Aplicacion.usuario != null){
                Aplicacion.usuario?.usuario?.id
            }else{
                null
            }
        }
        val nombre   =  if( Aplicacion.usuarioK != null && Aplicacion.usuarioK?.usuario?.nombre != null){
            Aplicacion.usuarioK?.usuario?.nombre
        }else{
            if(Aplicacion.usuario != null){
                Aplicacion.usuario?.usuario?.nombre
            }else{
                null
            }
        }

        // getServiceCreate takes the last two characters of this phone when it has at least two.
        val telefono   =  if( Aplicacion.usuarioK != null && Aplicacion.usuarioK?.usuario?.celular != null){
            Aplicacion.usuarioK?.usuario?.celular
        }else{
            if(Aplicacion.usuario != null){
                if(Aplicacion.usuario?.usuario?.telefono != null){
                    Aplicacion.usuario?.usuario?.telefono
                }else{
                    null
                }
            }else{
                null
            }
        }
        service.usuario = id
        service.nombreUsuario=nombre
        service.telefonoOrigen = telefono
        service.estado="NUEVO"
        service.tipoServicio="NORMAL"
        service.propina=0.0
        service.origen = "APP"
    }



    /**
     * Replaces the built service with the given one and resets its state to NUEVO, so the fields
     * seeded by init are discarded.
     */
    fun getServiceAbandoned(service:Servicio): Servicio {
        this.service = service
        service.estado= "NUEVO"
        return this.service
    }


    override fun paymenMethod(method: String) {
        service.medioPago = method
    }

    override fun getPaymenMethod(): String {
       return service.medioPago
    }

    override fun voucherNumber(number: String?) {
        service.numeroVale = number
    }

    override fun cityCode(code: Int) {
        service.idCiudad = code
    }

    override fun locationStart(originLat: Double, originLon: Double) {
        service.latitud  = originLat
        service.longitud = originLon
    }

    override fun locationFinal(destLat: Double?, destLon: Double?) {
        if(   destLat != null ){
            service.latitudDestino=destLat
            service.longitudDestino=destLon
        }else{
            service.latitudDestino=null
            service.longitudDestino=null
        }
    }

    override fun propina(propina: Double) {
        service.propina=propina
    }



    override fun getServiceCreate(): Servicio {
        // A voucher number is kept only for payment methods other than EFECTIVO and TARJETA, and a
        // card id only for TARJETA. For example, EFECTIVO clears both.
        if (service.medioPago.equals("EFECTIVO")|| service.medioPago.equals("TARJETA")){
            service.numeroVale=null
        }
        if(!service.medioPago.equals("TARJETA")){
            service.idCard=null
        }

        // Default code: last two digits of the origin phone number, or a random one without them
        val telefono: String? = service.telefonoOrigen
        var code=if (telefono != null && telefono.length >= 2) telefono.substring(telefono.length -2,telefono.length) else (11..99).random().toString()

        this.serviceCode(code)

        // For any method other than EFECTIVO, the phone-based code is replaced by a random one in
        // 11..99, so only cash services keep the phone digits.
        if(!service.medioPago.equals("EFECTIVO")) {
            this.serviceCode((11..99).random().toString())
        }
        return service
    }

    override fun addressStart(addressLine: String) {
        service.direccionPrincipal=addressLine
    }

    override fun addressDestino(address: String?) {
        if (address != null) {
            service.direccionDestino = address
        }else{
            service.direccionDestino = null
        }
    }

    override fun serviceCode(code: String) {
        service.procesoJBPM=code
    }

    override fun idCardSelected(idCard: Int) {
          service.idCard= idCard
    }

    /**
     * A zero cost is stored as null. For example, 0 gives null and 5000 gives 5000.0.
     */
    override fun costService(cost: Int) {
         if(cost != 0) service.costo= cost.toDouble()
        else service.costo = null
    }

    override fun getPropina(): Double {
        return service.propina
    }

    override fun setTypeService(type: String) {
        service.tipoServicio=type
    }

    override fun getTypeService(): String {
        return service.tipoServicio
    }

    override fun configRequestServiceAgain(serviceBd: ServiceBd): Servicio {
        serviceBd.idCiudad?.let { this.cityCode(it) }
        // Coordinates are copied in pairs, so a stored latitude without its matching longitude
        // throws at the !! assertion.
        serviceBd.latitud?.let { this.locationStart(it,serviceBd.longitud!!) }
        serviceBd.direccionPrincipal?.let { this.addressStart(it) }
        serviceBd.latitudDestino?.let { this.locationFinal(it,serviceBd.longitudDestino!!) }
        serviceBd.direccionDestino?.let { this.addressDestino(it) }
        serviceBd.costo?.let { this.costService(it.toInt()) }
        serviceBd.costo?.let { this.costService(it.toInt()) }
        serviceBd.propina?.let {this.propina(it) }
        serviceBd.medioPago?.let { this.paymenMethod(it) }
        serviceBd.tipoServicio?.let { this.setTypeService(it) }
        // The copied code does not last, because getServiceCreate at the end always assigns
        // procesoJBPM again.
        serviceBd.codigoServicio?.let { this.serviceCode(it.toString()) }
        serviceBd.numeroVale?.let { this.voucherNumber(it) }
        return this.getServiceCreate()
    }

    /**
     * The fare's route is set to null on the passed object itself before it is attached, so the
     * caller's instance also loses its route.
     */
    override fun setTarifa(tarifa: ResponseEstimateCost? ) {
        if(tarifa != null){
            tarifa.route = null
            service.tarifa = tarifa
        }else{
            service.tarifa = null
        }


    }

    companion object {
        /**
         * These constants match the literal values that init assigns.
         */
        const val FIRST_STATE = "NUEVO"
        const val TYPE_BASIC = "NORMAL"
        const val TYPE_LUJO = "LUJO"
        const val TYPE_PREMIUM = "PREMIUM"
    }

}
