/*
 * Describes a line for ExtensionMap.addPolyline. The constructor makes one native options object
 * for the running family, and each chained setter writes into it and returns this.
 */
package org.xms.g.maps.model;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** How a line is drawn, built on the GMS or HMS options; addAll takes the native points. */
public final class PolylineOptions extends XObject {

    public PolylineOptions() {
        super(GlobalEnvSetting.isHms() ? null : new com.google.android.gms.maps.model.PolylineOptions(),
                GlobalEnvSetting.isHms() ? new com.huawei.hms.maps.model.PolylineOptions() : null);
    }

    private com.google.android.gms.maps.model.PolylineOptions g() {
        return (com.google.android.gms.maps.model.PolylineOptions) getGInstance();
    }

    private com.huawei.hms.maps.model.PolylineOptions h() {
        return (com.huawei.hms.maps.model.PolylineOptions) getHInstance();
    }

    /**
     * The unchecked cast checks nothing about the elements. Each one must already be the running
     * family's native LatLng, for example from LatLng.toNative(), because wrapper points are not
     * converted here.
     */
    @SuppressWarnings("unchecked")
    public PolylineOptions addAll(Iterable points) {
        if (GlobalEnvSetting.isHms()) {
            h().addAll((Iterable<com.huawei.hms.maps.model.LatLng>) points);
        } else {
            g().addAll((Iterable<com.google.android.gms.maps.model.LatLng>) points);
        }
        return this;
    }

    /**
     * Width is in screen pixels.
     */
    public PolylineOptions width(float width) {
        if (GlobalEnvSetting.isHms()) {
            h().width(width);
        } else {
            g().width(width);
        }
        return this;
    }

    /**
     * The colour is a packed ARGB int; for example 0xFF0000FF is opaque blue.
     */
    public PolylineOptions color(int color) {
        if (GlobalEnvSetting.isHms()) {
            h().color(color);
        } else {
            g().color(color);
        }
        return this;
    }
}
