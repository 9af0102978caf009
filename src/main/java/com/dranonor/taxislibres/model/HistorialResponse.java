package com.dranonor.taxislibres.model;

/** The answer of the version check: the validation result and whether the update is forced. */
public class HistorialResponse {
    public String sStatus;
    public Boolean obligatoria;
    private String resultadoValidacion;

    public String getResultadoValidacion() {
        return resultadoValidacion;
    }
}
