package com.dranonor.taxislibres.managerservice;

import com.dranonor.taxislibres.model.ResponseGeoLupap;
import com.dranonor.taxislibres.model.ResponseGeocoderGoogle;
import com.dranonor.taxislibres.tools.Constants;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The reverse geocoders: the address at a point. */
public interface Api {

    @GET(Constants.METHOD_GEOCODER_API_LUPAP)
    Call<ResponseGeoLupap> getAddressWithLupap(@Query("lat") String latitude, @Query("lng") String longitude);

    @GET(Constants.METHOD_GEOCODER_API_GOOGLE)
    Call<ResponseGeocoderGoogle> getAddressWithGoogle(@Query("latlng") String latLng, @Query("key") String key);
}
