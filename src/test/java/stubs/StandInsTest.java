package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.FacebookLoginActivity;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleAccountPickerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.HuaweiIdPickerActivity;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.mukesh.OtpView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs each stand-in the way the app and a run use it, including the run hooks. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {

    public static class PushService extends FirebaseMessagingService {
        static List<String> log = new ArrayList<>();

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            log.add(remoteMessage.getFrom() + " " + remoteMessage.getData() + " " + getApplicationContext().getPackageName());
        }

        @Override
        public void onNewToken(String token) {
            log.add("token " + token);
        }
    }

    @Test
    public void pushReachesDeclaredService() {
        PushService.log.clear();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, PushService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(FirebaseMessagingService.ACTION_MESSAGING_EVENT));
        Map<String, String> data = new HashMap<>();
        data.put("action", "nuevoMensaje");
        FirebaseMessaging.deliverMessageForRun(app, "sender", data);
        String token = FirebaseMessaging.rotateTokenForRun(app);
        assertEquals("sender {action=nuevoMensaje} com.dranonor.taxislibres", PushService.log.get(0));
        assertEquals("token " + token, PushService.log.get(1));

        final String[] seen = new String[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> seen[0] = r.getToken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, seen[0]);
    }

    @Test
    public void analyticsKeepsValidEvents() {
        FirebaseAnalytics.clearLoggedEventsForRun();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        analytics.logEvent("menu_login", null);
        analytics.logEvent("5stars_score", null);
        assertEquals(1, FirebaseAnalytics.getLoggedEventsForRun().size());
        assertEquals("menu_login", FirebaseAnalytics.getLoggedEventsForRun().get(0).getName());
    }

    @Test
    public void googleSignInHandsBackRunAccount() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("client").requestEmail().requestProfile().build();
        Intent signIn = GoogleSignIn.getClient(host, gso).getSignInIntent();
        GoogleSignIn.setAccountForRun("ana@example.com", "Ana", "g-1");
        GoogleAccountPickerActivity picker = Robolectric.buildActivity(GoogleAccountPickerActivity.class, signIn).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(shadowOf(picker).getResultIntent());
        assertTrue(task.isSuccessful());
        GoogleSignInAccount account = task.getResult(ApiException.class);
        assertEquals("ana@example.com", account.getEmail());
        assertEquals("Ana", account.getDisplayName());
        assertEquals("g-1", account.getId());

        GoogleSignIn.clearAccountForRun();
        picker = Robolectric.buildActivity(GoogleAccountPickerActivity.class, signIn).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void huaweiIdHandsBackRunAccount() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HuaweiIdAuthParams params = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setEmail().setProfile().setIdToken().createParams();
        Intent signIn = HuaweiIdAuthManager.getService(host, params).getSignInIntent();
        HuaweiIdAuthManager.setAccountForRun("hu@example.com", "Hu", "open-1");
        HuaweiIdPickerActivity picker = Robolectric.buildActivity(HuaweiIdPickerActivity.class, signIn).create().get();
        com.huawei.hmf.tasks.Task<AuthHuaweiId> task =
                HuaweiIdAuthManager.parseAuthResultFromIntent(shadowOf(picker).getResultIntent());
        assertTrue(task.isSuccessful());
        assertEquals("hu@example.com", task.getResult().getEmail());
        assertEquals("open-1", task.getResult().getOpenId());
    }

    @Test
    public void facebookLoginAndGraphMe() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackManager callbackManager = CallbackManager.Factory.create();
        final JSONObject[] me = new JSONObject[1];
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), (object, response) -> me[0] = object);
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,id,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        LoginManager.setAccountForRun("fb@example.com", "Fe Be", "fb-1");
        LoginManager.getInstance().logInWithReadPermissions(host, Arrays.asList("email", "public_profile"));
        ShadowStarted started = new ShadowStarted(host);
        assertTrue(FacebookSdk.isFacebookRequestCode(started.requestCode));
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);
        FacebookLoginActivity screen = Robolectric.buildActivity(FacebookLoginActivity.class, started.intent).create().get();
        callbackManager.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fe Be", me[0].getString("name"));
        assertEquals("fb@example.com", me[0].getString("email"));
        assertEquals("fb-1", me[0].getString("id"));
    }

    private static class ShadowStarted {
        final Intent intent;
        final int requestCode;

        ShadowStarted(Activity host) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            intent = started.intent;
            requestCode = started.requestCode;
        }
    }

    public static class MapActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(4242);
            setContentView(root);
            getSupportFragmentManager().beginTransaction().add(4242, new SupportMapFragment(), "map").commitNow();
        }
    }

    @Test
    public void mapKeepsStateAndCallsListeners() {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        SupportMapFragment fragment = (SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentByTag("map");
        final GoogleMap[] maps = new GoogleMap[1];
        fragment.getMapAsync(map -> maps[0] = map);
        assertNull(maps[0]);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = maps[0];
        assertNotNull(map);
        final List<String> events = new ArrayList<>();
        map.setOnCameraMoveStartedListener(reason -> events.add("start " + reason));
        map.setOnCameraIdleListener(() -> events.add("idle"));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(4.6, -74.1)).zoom(16f).build()));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.7, -74.0), 15f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start 3", "start 3", "idle"), events);
        assertEquals(new LatLng(4.7, -74.0), map.getCameraPosition().target);

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(4.48, -74.33), new LatLng(4.88, -74.0)), 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getCameraPosition().zoom > 8 && map.getCameraPosition().zoom < 14);

        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(4.6, -74.1)).anchor(0.5f, 0.5f));
        map.addPolyline(new PolylineOptions().addAll(Arrays.asList(new LatLng(1, 1), new LatLng(2, 2))).width(10));
        map.setOnMarkerClickListener(m -> {
            events.add("marker " + m.getId());
            return true;
        });
        map.tapMarkerForRun(marker);
        map.dragByUserForRun(new LatLng(4.61, -74.09));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("start 1", events.get(events.size() - 2));
        assertEquals(1, map.getMarkersForRun().size());
        marker.remove();
        assertEquals(0, map.getMarkersForRun().size());
        map.clear();
        assertEquals(0, map.getPolylinesForRun().size());
        assertFalse(map.setMapStyle(new com.google.android.gms.maps.model.MapStyleOptions("{nope")));
    }

    @Test
    public void placesAskTheBackend() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> queries = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/here/autosuggest", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = ("{\"items\":[{\"id\":\"bog-03\",\"address\":{\"label\":\"Museo del Oro, Carrera 6 # 15-88, Bogotá, Colombia\"},"
                    + "\"position\":{\"lat\":4.6018,\"lng\":-74.0721}}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String previousBackend = System.getProperty("taxislibres.backend");
        System.setProperty("taxislibres.backend", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Places.initialize(RuntimeEnvironment.getApplication(), "key");
            PlacesClient client = Places.createClient(RuntimeEnvironment.getApplication());
            AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
            Task<FindAutocompletePredictionsResponse> search = client.findAutocompletePredictions(
                    FindAutocompletePredictionsRequest.builder()
                            .setLocationBias(RectangularBounds.newInstance(new LatLng(4.48, -74.33), new LatLng(4.88, -74.0)))
                            .setCountry("CO").setSessionToken(token).setQuery("museo oro").build());
            waitFor(search);
            assertTrue(search.isSuccessful());
            assertEquals("bog-03", search.getResult().getAutocompletePredictions().get(0).getPlaceId());
            assertEquals("Museo del Oro", search.getResult().getAutocompletePredictions().get(0).getPrimaryText(null).toString());
            assertTrue(queries.get(0).contains("in=countryCode%3ACOL"));

            Task<FetchPlaceResponse> fetch = client.fetchPlace(FetchPlaceRequest.builder("bog-03",
                    Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                    .setSessionToken(token).build());
            waitFor(fetch);
            assertEquals(4.6018, fetch.getResult().getPlace().getLatLng().latitude, 1e-9);
            assertEquals(" Carrera 6 # 15-88", fetch.getResult().getPlace().getAddress().split(",")[1]);

            Task<FetchPlaceResponse> missing = client.fetchPlace(FetchPlaceRequest.builder("nope",
                    Arrays.asList(Place.Field.ID)).build());
            waitFor(missing);
            assertTrue(missing.getException() instanceof ApiException);
        } finally {
            server.stop(0);
            if (previousBackend != null) {
                System.setProperty("taxislibres.backend", previousBackend);
            } else {
                System.clearProperty("taxislibres.backend");
            }
        }
    }

    private static void waitFor(Task<?> task) throws InterruptedException {
        for (int i = 0; i < 200 && !task.isComplete(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otpViewReportsFullCode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OtpView otp = new OtpView(host, null);
        final String[] done = new String[1];
        otp.setOtpCompletionListener(code -> done[0] = code);
        otp.setText("12");
        assertNull(done[0]);
        otp.setText("1234");
        assertEquals("1234", done[0]);
        otp.setText("123456");
        assertEquals("1234", otp.getText().toString());
    }

    @Test
    public void agconnectConfigMissingGivesNull() {
        assertNull(com.huawei.agconnect.config.AGConnectServicesConfig
                .fromContext(RuntimeEnvironment.getApplication()).getString("client/app_id"));
    }
}
