/*
 * Holds a cost breakdown that Gson reads, with every amount an Int under its own JSON key.
 */
package com.dranonor.taxislibres.model.modelkt

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements java.io.Serializable, and every field is an Int, so the whole object can be written
 * with Java serialization. bondCode is the only var, so it alone can change after parsing; the
 * other eleven fields stay fixed.
 */
data class DetailsCost(
        @SerializedName("banderazo")
        val banderazo: Int,
        @SerializedName("minima")
        val minima: Int,
        @SerializedName("recAeropuerto")
        val recAeropuerto: Int,
        @SerializedName("recNocFesDom")
        val recNocFesDom: Int,
        @SerializedName("recPuertaPuerta")
        val recPuertaPuerta: Int,
        @SerializedName("valorCalculado")
        val valorCalculado: Int,
        @SerializedName("valorSinRecargos")
        val valorSinRecargos: Int,
        @SerializedName("valorSoloRecargos")
        val valorSoloRecargos: Int,

        @SerializedName("recNoc")
        val recNoc: Int,
        @SerializedName("recFes")
        val recFes: Int,
        @SerializedName("recDom")
        val recDom: Int,
        @SerializedName("bondCode")
        var bondCode: Int
): Serializable
