/*
 * Contract for building a Servicio request step by step. Setters record payment, voucher, city,
 * coordinates, addresses, cost, tip, type and fare, getters read some of them back, and
 * getServiceCreate or configRequestServiceAgain return the finished object.
 */
package com.dranonor.taxislibres.main.mainkt.ui.createservice

import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.model.Servicio
import com.dranonor.taxislibres.model.modelkt.ResponseEstimateCost

interface ConfigService {
    fun paymenMethod(method: String)
    fun getPaymenMethod(): String
    fun voucherNumber(number: String?)
    fun cityCode(code: Int)
    fun locationStart(originLat: Double, originLon: Double)
    fun locationFinal(destLat: Double?, destLon: Double?)
    fun costService(cost: Int)
    fun propina(propina: Double)
    fun getPropina(): Double
    fun getServiceCreate() : Servicio
    fun addressStart(addressLine: String)
    fun addressDestino(address: String?)
    fun serviceCode(code: String)
    fun idCardSelected(idCard: Int)
    fun setTypeService(type: String)
    fun getTypeService(): String
    /**
     * Rebuilds a request from a stored ServiceBd row instead of from new user input.
     */
    fun configRequestServiceAgain(serviceBd:ServiceBd): Servicio
    fun setTarifa(tarifa: ResponseEstimateCost?)
}
