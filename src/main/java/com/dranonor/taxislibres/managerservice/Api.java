/*
 * Declares two reverse geocoding lookups, which turn a point into an address answer, and a version
 * check that posts the installed version. Each returns a Call that sends nothing until it is
 * executed or enqueued.
 */
package com.dranonor.taxislibres.managerservice;

import com.dranonor.taxislibres.model.HistorialResponse;
import com.dranonor.taxislibres.model.HistorialVersiones;
import com.dranonor.taxislibres.model.ResponseGeoLupap;
import com.dranonor.taxislibres.model.ResponseGeocoderGoogle;
import com.dranonor.taxislibres.tools.Constants;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The reverse geocoders: the address at a point; and the version check of the app. */
public interface Api {

    /**
     * Latitude and longitude go as separate query strings, formatted by the caller.
     */
    @GET(Constants.METHOD_GEOCODER_API_LUPAP)
    Call<ResponseGeoLupap> getAddressWithLupap(@Query("lat") String latitude, @Query("lng") String longitude);

    /**
     * Google wants the point as one "lat,lng" string, plus the API key.
     */
    @GET(Constants.METHOD_GEOCODER_API_GOOGLE)
    Call<ResponseGeocoderGoogle> getAddressWithGoogle(@Query("latlng") String latLng, @Query("key") String key);

    @POST(Constants.CONSULTA_VERSION_APP)
    Call<HistorialResponse> verificarVersion(@Body HistorialVersiones request);
}
