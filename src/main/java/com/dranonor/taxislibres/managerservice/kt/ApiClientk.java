package com.dranonor.taxislibres.managerservice.kt;

import com.dranonor.taxislibres.Aplicacion;
import com.dranonor.taxislibres.tools.Constants;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit clients of each backend the app talks to, with Gson and the Deferred call adapter.
 * Every call of Apik goes through one of them.
 */
public class ApiClientk {

    /**
     * The one setting that points every client at one address on this machine, where each
     * backend answers under its own prefix (e.g. http://127.0.0.1:8080/ gives
     * http://127.0.0.1:8080/card/). Unset, each client keeps the address of its backend.
     */
    public static final String BACKEND_SETTING = "taxislibres.backend";

    private static final String URL_USER_APP = "https://users.example/api/";
    private static final String URL_USER_APP_AUTH = "https://users.example/auth/";
    private static final String URL_RESERVATION = "https://reservations.example/api/";
    private static final String URL_VOUCHER = "https://vouchers.example/api/";
    private static final String URL_ROUTE = "https://routes.example/v1/";

    /** The address of one backend: its own, or the setting's with the backend's prefix. */
    public static String baseUrl(String prefix, String own) {
        String backend = System.getProperty(BACKEND_SETTING);
        String url = backend == null ? own : backend + prefix + "/";
        return url.endsWith("/") ? url : url + "/";
    }

    private static Retrofit build(String url, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .build();
    }

    private static Retrofit build(String prefix, String own) {
        return build(baseUrl(prefix, own), new OkHttpClient());
    }

    public Retrofit getClientTaxisLibres() {
        return build("tl", Constants.DEFAULT_ROOT_URL);
    }

    public Retrofit getClientUserApp() {
        return build("user", URL_USER_APP);
    }

    /** The session token of the rider goes with every call of this backend. */
    public Retrofit getClientUserAppAuth() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            String token = Aplicacion.Companion.getTokenSesion();
            return chain.proceed(token == null ? chain.request()
                    : chain.request().newBuilder().header("Authorization", "Bearer " + token).build());
        }).build();
        return build(baseUrl("userauth", URL_USER_APP_AUTH), client);
    }

    public Retrofit getClientMsCostService() {
        return build("cost", Constants.URL_API_TAXIS_LIBRES_GET_COST);
    }

    public Retrofit getClientMsCreditCard() {
        return build("card", Constants.URL_API_TAXIS_LIBRES_CARD);
    }

    public Retrofit getClientMsLocationDriver() {
        return build("loc", Constants.URL_API_TAXIS_LIBRES_LOCATION_DRIVER);
    }

    public Retrofit getClientPQS() {
        return build("pqs", Constants.URL_API_TAXIS_LIBRES_PQS);
    }

    public Retrofit getClientReservation() {
        return build("resv", URL_RESERVATION);
    }

    public Retrofit getClientVoucher() {
        return build("vales", URL_VOUCHER);
    }

    public Retrofit getClientRoute() {
        return build("route", URL_ROUTE);
    }

    public Retrofit getClientHere() {
        return build("here", Constants.URL_API_HERE);
    }

    public Retrofit getClientLupap() {
        return build("lupap", Constants.URL_API_LUPAP);
    }
}
