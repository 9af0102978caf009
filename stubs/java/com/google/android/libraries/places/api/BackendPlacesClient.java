// Stand-in for the Places SDK's client: searches through the backend stand-in's HERE-style autosuggest and looks places up by id, on a worker thread.
package com.google.android.libraries.places.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class BackendPlacesClient implements PlacesClient {

    /** System property holding the backend stand-in's base URL. */
    static final String BACKEND_PROPERTY = "taxislibres.backend";
    /** The service returns at most this many predictions. */
    private static final int MAX_PREDICTIONS = 5;
    private static final int TIMEOUT_MS = 10000;

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "places-client");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Places that searches have returned, by id, so a fetch can answer from them. */
    private static final Map<String, Place> SEEN = new ConcurrentHashMap<>();

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            final FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(search(request));
                } catch (Exception e) {
                    source.setException(toApiException(e));
                }
            }
        });
        return source.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        final TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(FetchPlaceResponse.newInstance(lookUp(request)));
                } catch (Exception e) {
                    source.setException(toApiException(e));
                }
            }
        });
        return source.getTask();
    }

    private FindAutocompletePredictionsResponse search(FindAutocompletePredictionsRequest request)
            throws IOException, JSONException, ApiException {
        String query = request.getQuery();
        if (query == null || query.trim().isEmpty()) {
            throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "INVALID_REQUEST: empty query"));
        }
        StringBuilder path = new StringBuilder("here/autosuggest?q=").append(encode(query));
        if (request.getCountry() != null) {
            String iso3 = new Locale("", request.getCountry()).getISO3Country();
            path.append("&in=").append(encode("countryCode:" + iso3));
        }
        RectangularBounds bias = request.getLocationBias();
        if (bias != null) {
            LatLng center = bias.getCenter();
            // Only the centre of the bias rectangle is sent, as the at parameter, whereas the
            // Places SDK biases results toward the whole rectangle.
            path.append("&at=").append(encode(center.latitude + "," + center.longitude));
        }
        path.append("&limit=").append(MAX_PREDICTIONS);
        path.append("&apiKey=").append(encode(Places.apiKey));

        JSONArray items = new JSONObject(get(path.toString())).optJSONArray("items");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; items != null && i < items.length() && predictions.size() < MAX_PREDICTIONS; i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.optString("id", null);
            JSONObject address = item.optJSONObject("address");
            String label = address != null ? address.optString("label", null) : null;
            if (id == null || label == null) {
                continue;
            }
            String title = item.optString("title", null);
            int comma = label.indexOf(',');
            String primary = title != null ? title : (comma >= 0 ? label.substring(0, comma) : label);
            String secondary = label;
            if (label.startsWith(primary)) {
                secondary = label.substring(primary.length()).replaceFirst("^\\s*,\\s*", "");
            }
            predictions.add(AutocompletePrediction.newInstance(id, primary, secondary, query));

            JSONObject position = item.optJSONObject("position");
            LatLng latLng = position != null && position.has("lat") && position.has("lng")
                    ? new LatLng(position.getDouble("lat"), position.getDouble("lng")) : null;
            // A place's address is the formatted one, "street, city, region, country", without its name.
            String formatted = formatted(address.optString("street", null), address.optString("city", null),
                    address.optString("state", null), address.optString("countryName", null));
            SEEN.put(id, Place.builder().setId(id).setName(primary).setAddress(formatted).setLatLng(latLng).build());
        }
        return FindAutocompletePredictionsResponse.newInstance(predictions);
    }

    /** A place from an earlier search, else from the backend's place look-up; only the asked-for fields are kept. */
    private Place lookUp(FetchPlaceRequest request) throws IOException, JSONException {
        String id = request.getPlaceId();
        // Unlike the Places SDK, a place that an earlier search has returned is answered from the
        // static SEEN map without a request, and that map is shared by every client in the
        // process; only unseen ids go to the backend look-up.
        Place place = SEEN.get(id);
        if (place == null) {
            place = fromPlaceLookUp(id, new JSONObject(get("lupap/place/" + encode(id))));
        }
        List<Place.Field> fields = request.getPlaceFields();
        return Place.builder()
                .setId(fields.contains(Place.Field.ID) ? place.getId() : null)
                .setName(fields.contains(Place.Field.NAME) ? place.getName() : null)
                .setAddress(fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null)
                .setLatLng(fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null)
                .build();
    }

    /** Reads {response:{geometry:{coordinates:[lng,lat]}, properties:{commonName?, address, city, country}}}. */
    private static Place fromPlaceLookUp(String id, JSONObject body) throws JSONException {
        JSONObject response = body.getJSONObject("response");
        JSONArray coordinates = response.getJSONObject("geometry").getJSONArray("coordinates");
        JSONObject properties = response.getJSONObject("properties");
        String street = properties.optString("address", null);
        String name = properties.optString("commonName", null);
        if (name == null || name.isEmpty()) {
            name = street;
        }
        String address = formatted(street, properties.optString("city", null), properties.optString("country", null));
        return Place.builder().setId(id).setName(name).setAddress(address)
                .setLatLng(new LatLng(coordinates.getDouble(1), coordinates.getDouble(0))).build();
    }

    /** The parts that are given, each once, joined by commas. */
    private static String formatted(String... parts) {
        StringBuilder address = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty() && address.indexOf(part) < 0) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    private static String get(String path) throws IOException {
        // The Places SDK sends its requests to Google's Places service; here every request is a
        // plain HTTP GET to the base URL in this system property, and without that property each
        // call fails as a NETWORK_ERROR ApiException.
        String base = System.getProperty(BACKEND_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IOException("System property " + BACKEND_PROPERTY + " is not set");
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException(path);
            }
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ApiException toApiException(Exception e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof FileNotFoundException) {
            return new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + e.getMessage()));
        }
        if (e instanceof IOException) {
            return new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
        return new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
    }
}
