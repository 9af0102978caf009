/*
 * Named group whose "Placemark" array becomes one Placemark per entry.
 */
package com.dranonor.taxislibres.model.polygons

import com.google.gson.annotations.SerializedName

data class Folder(
    @SerializedName("name")
    val name: String,
    @SerializedName("Placemark")
    val placemark: List<Placemark>
)
