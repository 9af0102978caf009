/*
 * Gson maps one voucher entry: origin and destination with their coordinates, plus empresa,
 * nomcenco, numvale and valor. Coordinates and valor arrive as Strings, so callers must parse any
 * numbers themselves.
 */
package com.dranonor.taxislibres.model.voucher.voucherlist

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a key missing from the JSON leaves a non-null String
 * here holding null.
 */
data class ListadeVales(
    @SerializedName("destino")
    val destino: String,
    @SerializedName("destino_lon")
    val destinoLon: String,
    @SerializedName("detino_lat")
    val detinoLat: String,
    @SerializedName("empresa")
    val empresa: String,
    @SerializedName("nomcenco")
    val nomcenco: String,
    @SerializedName("numvale")
    val numvale: String,
    @SerializedName("origen")
    val origen: String,
    @SerializedName("origen_lat")
    val origenLat: String,
    @SerializedName("origen_lon")
    val origenLon: String,
    @SerializedName("valor")
    val valor: String
)
