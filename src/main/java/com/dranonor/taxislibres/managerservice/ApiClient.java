package com.dranonor.taxislibres.managerservice;

import com.dranonor.taxislibres.managerservice.kt.ApiClientk;
import com.dranonor.taxislibres.tools.Constants;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The older clients, with plain Retrofit calls, for the reverse geocoders and the version check. */
public class ApiClient {

    private static Retrofit build(String prefix, String own) {
        return new Retrofit.Builder()
                .baseUrl(ApiClientk.baseUrl(prefix, own))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as the repositories that set LiveData expect.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    public static Retrofit getClientLupap() {
        return build("lupap", Constants.URL_API_LUPAP);
    }

    public static Retrofit getClientTaxisLibres() {
        return build("tl", Constants.DEFAULT_ROOT_URL);
    }

    public static Retrofit getClientGoogle() {
        return build("google", Constants.URL_API_GOOGLE);
    }
}
