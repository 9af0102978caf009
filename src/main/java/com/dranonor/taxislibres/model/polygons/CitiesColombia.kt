/*
 * Root of the polygon tree, reached through the single JSON key "Folder".
 */
package com.dranonor.taxislibres.model.polygons

import com.google.gson.annotations.SerializedName

data class CitiesColombia(
    @SerializedName("Folder")
    val folder: Folder
)
