/*
 * Holds one campaign record that Gson maps to and from JSON, with each property tied by its
 * annotation to a lowercase key and no logic of its own.
 */
package com.dranonor.taxislibres.model.bond.addbond

import com.google.gson.annotations.SerializedName

/**
 * The annotations target the backing fields, which Gson reads and writes directly, so renaming a
 * property keeps its JSON key. The class has no no-argument constructor, so Gson builds it without
 * running this constructor, and a key missing from the JSON leaves its field null, false or 0
 * despite the non-null types. Elements of codigopromo come back as Gson's generic values, such as
 * maps for objects and doubles for numbers. The two dates stay unparsed strings.
 */
data class Campana(
    @field:SerializedName("codigopromo") val codigopromo: List<Any>,
    @field:SerializedName("combinarcodigos") val combinarcodigos: String,
    @field:SerializedName("descripcioncorta") val descripcioncorta: String,
    @field:SerializedName("descripcionlarga") val descripcionlarga: String,
    @field:SerializedName("enviarcampanamail") val enviarcampanamail: Boolean,
    @field:SerializedName("enviarcampanapush") val enviarcampanapush: Boolean,
    @field:SerializedName("estadopromocion") val estadopromocion: String,
    @field:SerializedName("fechafincampana") val fechafincampana: String,
    @field:SerializedName("fechainiciocampana") val fechainiciocampana: String,
    @field:SerializedName("geocerca") val geocerca: String,
    @field:SerializedName("habilitarmarcamovil") val habilitarmarcamovil: Boolean,
    @field:SerializedName("habilitarorigen") val habilitarorigen: Boolean,
    @field:SerializedName("habilitarprimerservicio") val habilitarprimerservicio: Boolean,
    @field:SerializedName("habilitarsistemaoperativo") val habilitarsistemaoperativo: Boolean,
    @field:SerializedName("idbimoney") val idbimoney: String,
    @field:SerializedName("idcampana") val idcampana: Int,
    @field:SerializedName("limiteusoporusuario") val limiteusoporusuario: Int,
    @field:SerializedName("linklanding") val linklanding: String,
    @field:SerializedName("listanegra") val listanegra: String,
    @field:SerializedName("logocampana") val logocampana: String,
    @field:SerializedName("nombrecampana") val nombrecampana: String,
    @field:SerializedName("nombrepromocion") val nombrepromocion: String,
    @field:SerializedName("terminosycondiciones") val terminosycondiciones: String,
    @field:SerializedName("textopush") val textopush: String,
    @field:SerializedName("tipopromocion") val tipopromocion: String
)
