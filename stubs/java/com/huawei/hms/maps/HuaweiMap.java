// Stand-in for HMS Map Kit's HuaweiMap: keeps camera, markers, lines, style, padding and settings in memory and calls the camera listeners as the camera moves; nothing is drawn.
package com.huawei.hms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class HuaweiMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Context context;
    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int cameraMoves;
    private CancelableCallback pendingCallback;
    private boolean myLocationEnabled;
    private MapStyleOptions mapStyle;
    private int nextId;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    /** Made by SupportMapFragment for its view. */
    HuaweiMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        checkMainThread();
        moveTo(update.apply(cameraPosition, viewportWidth(), viewportHeight(), density()),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera ends at the new position on a later pass of the main loop; {@code callback} hears whether it got there. */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        checkMainThread();
        moveTo(update.apply(cameraPosition, viewportWidth(), viewportHeight(), density()),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /**
     * Starts a camera move: a move still under way is cancelled, listeners hear the start and
     * the move, and the idle call comes on a later pass of the main loop unless another move
     * starts first.
     */
    private void moveTo(CameraPosition target, int reason, CancelableCallback callback) {
        CancelableCallback interrupted = pendingCallback;
        pendingCallback = callback;
        final int move = ++cameraMoves;
        if (interrupted != null) {
            interrupted.onCancel();
        }
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        cameraPosition = clamp(target);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (move != cameraMoves) {
                    return;
                }
                CancelableCallback finished = pendingCallback;
                pendingCallback = null;
                if (finished != null) {
                    finished.onFinish();
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float tilt = Math.max(0f, Math.min(90f, position.tilt));
        return new CameraPosition(position.target, zoom, tilt, position.bearing);
    }

    public final Marker addMarker(MarkerOptions options) {
        checkMainThread();
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline("pl" + nextId++, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public final void clear() {
        checkMainThread();
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /** False when the style is not a JSON array of style rules; null resets the style. */
    public final boolean setMapStyle(MapStyleOptions style) {
        checkMainThread();
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        checkMainThread();
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Needs the fine or coarse location permission to switch on, else throws SecurityException. */
    public final void setMyLocationEnabled(boolean enabled) {
        checkMainThread();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private int viewportWidth() {
        return Math.max(0, view.getWidth() - padding[0] - padding[2]);
    }

    private int viewportHeight() {
        return Math.max(0, view.getHeight() - padding[1] - padding[3]);
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    // Run hooks: what a user's finger would do, and what a screen shows.

    /** Run hook: the user drags the map until {@code target} is in the centre. */
    public final void dragByUserForRun(LatLng target) {
        checkMainThread();
        moveTo(new CameraPosition.Builder(cameraPosition).target(target).build(),
                OnCameraMoveStartedListener.REASON_GESTURE, null);
    }

    /** Run hook: the user taps the marker; unless the click listener consumes it, the camera moves to the marker. */
    public final void tapMarkerForRun(Marker marker) {
        checkMainThread();
        if (!markers.contains(marker) || marker.isRemoved()) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveTo(new CameraPosition.Builder(cameraPosition).target(marker.getPosition()).build(),
                OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
    }

    /** Run hook: the user taps the map at {@code point}, away from any marker. */
    public final void tapMapForRun(LatLng point) {
        checkMainThread();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Run hook: the markers on the map, in the order they were added. */
    public final List<Marker> getMarkersForRun() {
        List<Marker> live = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                live.add(marker);
            }
        }
        return live;
    }

    /** Run hook: the lines on the map, in the order they were added. */
    public final List<Polyline> getPolylinesForRun() {
        List<Polyline> live = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                live.add(polyline);
            }
        }
        return live;
    }

    /** Run hook: the style last set, or null. */
    public final MapStyleOptions getMapStyleForRun() {
        return mapStyle;
    }

    /** Run hook: the padding as left, top, right, bottom. */
    public final int[] getPaddingForRun() {
        return padding.clone();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
