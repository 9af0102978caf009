/*
 * Lets screens drive one map API whichever family draws it. Each method asks
 * GlobalEnvSetting.isHms() again and uses only the matching native map through g() or h(), while
 * the other slot stays null. So a map, and every option, update or icon passed to it, must be used
 * under the family it was made in. Arguments are unwrapped from that same slot. Results such as
 * settings, markers, lines, positions and tapped points are wrapped anew on every call.
 */
package org.xms.g.maps;

import org.xms.g.maps.model.CameraPosition;
import org.xms.g.maps.model.LatLng;
import org.xms.g.maps.model.MapStyleOptions;
import org.xms.g.maps.model.Marker;
import org.xms.g.maps.model.MarkerOptions;
import org.xms.g.maps.model.Polyline;
import org.xms.g.maps.model.PolylineOptions;
import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** The map the screens draw on: a GoogleMap on GMS devices, a HuaweiMap on HMS ones. */
public class ExtensionMap extends XObject {

    public ExtensionMap(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }

    private com.google.android.gms.maps.GoogleMap g() {
        return (com.google.android.gms.maps.GoogleMap) getGInstance();
    }

    private com.huawei.hms.maps.HuaweiMap h() {
        return (com.huawei.hms.maps.HuaweiMap) getHInstance();
    }

    public UiSettings getUiSettings() {
        // A new wrapper is built on each call and keeps no state of its own, so every setter goes
        // straight to the map's native settings.
        return GlobalEnvSetting.isHms() ? new UiSettings(null, h().getUiSettings()) : new UiSettings(g().getUiSettings(), null);
    }

    public boolean isMyLocationEnabled() {
        return GlobalEnvSetting.isHms() ? h().isMyLocationEnabled() : g().isMyLocationEnabled();
    }

    /**
     * The native maps throw SecurityException here when location permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (GlobalEnvSetting.isHms()) {
            h().setMyLocationEnabled(enabled);
        } else {
            g().setMyLocationEnabled(enabled);
        }
    }

    /**
     * Reads only the slot for the running family, so the update must come from CameraUpdateFactory
     * under that same family or this slot is null.
     */
    public void moveCamera(CameraUpdate update) {
        if (GlobalEnvSetting.isHms()) {
            h().moveCamera((com.huawei.hms.maps.CameraUpdate) update.getHInstance());
        } else {
            g().moveCamera((com.google.android.gms.maps.CameraUpdate) update.getGInstance());
        }
    }

    /**
     * Takes the same kind of update as moveCamera, but the native map animates to it instead of
     * jumping.
     */
    public void animateCamera(CameraUpdate update) {
        if (GlobalEnvSetting.isHms()) {
            h().animateCamera((com.huawei.hms.maps.CameraUpdate) update.getHInstance());
        } else {
            g().animateCamera((com.google.android.gms.maps.CameraUpdate) update.getGInstance());
        }
    }

    /**
     * Copies the native position into family-free values. The wrapper constructor takes bearing
     * before tilt, which is the reverse of the native order used in CameraUpdateFactory.
     */
    public CameraPosition getCameraPosition() {
        if (GlobalEnvSetting.isHms()) {
            com.huawei.hms.maps.model.CameraPosition p = h().getCameraPosition();
            return new CameraPosition(LatLng.fromNative(p.target), p.zoom, p.bearing, p.tilt);
        }
        com.google.android.gms.maps.model.CameraPosition p = g().getCameraPosition();
        return new CameraPosition(LatLng.fromNative(p.target), p.zoom, p.bearing, p.tilt);
    }

    /**
     * The options must have been built under the running family. Keep the returned Marker to move,
     * turn or remove the marker later.
     */
    public Marker addMarker(MarkerOptions options) {
        return GlobalEnvSetting.isHms()
                ? new Marker(null, h().addMarker((com.huawei.hms.maps.model.MarkerOptions) options.getHInstance()))
                : new Marker(g().addMarker((com.google.android.gms.maps.model.MarkerOptions) options.getGInstance()), null);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return GlobalEnvSetting.isHms()
                ? new Polyline(null, h().addPolyline((com.huawei.hms.maps.model.PolylineOptions) options.getHInstance()))
                : new Polyline(g().addPolyline((com.google.android.gms.maps.model.PolylineOptions) options.getGInstance()), null);
    }

    /**
     * Returns the native result, which is false when the map could not parse or apply the style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        return GlobalEnvSetting.isHms()
                ? h().setMapStyle((com.huawei.hms.maps.model.MapStyleOptions) style.getHInstance())
                : g().setMapStyle((com.google.android.gms.maps.model.MapStyleOptions) style.getGInstance());
    }

    /**
     * Padding in pixels shrinks the area the camera centres on and moves the map's own controls
     * inward.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        if (GlobalEnvSetting.isHms()) {
            h().setPadding(left, top, right, bottom);
        } else {
            g().setPadding(left, top, right, bottom);
        }
    }

    /**
     * Removes everything added to the map, so Marker and Polyline wrappers still held by callers
     * point at removed objects.
     */
    public void clear() {
        if (GlobalEnvSetting.isHms()) {
            h().clear();
        } else {
            g().clear();
        }
    }

    /**
     * A null listener is passed on as null, which unsets the native listener; otherwise a method
     * reference adapts the wrapper interface to the native one.
     */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        if (GlobalEnvSetting.isHms()) {
            h().setOnCameraIdleListener(listener == null ? null : listener::onCameraIdle);
        } else {
            g().setOnCameraIdleListener(listener == null ? null : listener::onCameraIdle);
        }
    }

    /**
     * The reason code passes from the native map to the listener unchanged.
     */
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        if (GlobalEnvSetting.isHms()) {
            h().setOnCameraMoveStartedListener(listener == null ? null : listener::onCameraMoveStarted);
        } else {
            g().setOnCameraMoveStartedListener(listener == null ? null : listener::onCameraMoveStarted);
        }
    }

    /** The listener gets the wrapped marker that was tapped; true consumes the tap. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (GlobalEnvSetting.isHms()) {
            // Each tap wraps the native marker anew, so compare it with held markers through
            // isSameAs, not ==. The listener's boolean goes back to the map as is.
            h().setOnMarkerClickListener(marker -> listener.onMarkerClick(new Marker(null, marker)));
        } else {
            g().setOnMarkerClickListener(marker -> listener.onMarkerClick(new Marker(marker, null)));
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        if (GlobalEnvSetting.isHms()) {
            // The native point that was tapped is copied into a wrapper LatLng through fromNative.
            h().setOnMapClickListener(point -> listener.onMapClick(LatLng.fromNative(point)));
        } else {
            g().setOnMapClickListener(point -> listener.onMapClick(LatLng.fromNative(point)));
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);

        /**
         * These numbers are compared with the reason handed to onCameraMoveStarted, which comes
         * unchanged from the native map.
         */
        static int getREASON_GESTURE() {
            return 1;
        }

        static int getREASON_API_ANIMATION() {
            return 2;
        }

        static int getREASON_DEVELOPER_ANIMATION() {
            return 3;
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
