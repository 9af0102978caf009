/*
 * Describes a marker for ExtensionMap.addMarker. Each chained call writes into the single native
 * options object made by the constructor and returns this, so calls can be strung together before
 * the options are added.
 */
package org.xms.g.maps.model;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** How a marker is drawn, built on the GMS or HMS options. */
public final class MarkerOptions extends XObject {

    /**
     * The family is read once to create the native options. Every setter checks it again, so the
     * family must not change between building the options and adding the marker, or the slot that
     * is read is null.
     */
    public MarkerOptions() {
        super(GlobalEnvSetting.isHms() ? null : new com.google.android.gms.maps.model.MarkerOptions(),
                GlobalEnvSetting.isHms() ? new com.huawei.hms.maps.model.MarkerOptions() : null);
    }

    private com.google.android.gms.maps.model.MarkerOptions g() {
        return (com.google.android.gms.maps.model.MarkerOptions) getGInstance();
    }

    private com.huawei.hms.maps.model.MarkerOptions h() {
        return (com.huawei.hms.maps.model.MarkerOptions) getHInstance();
    }

    public MarkerOptions position(LatLng position) {
        if (GlobalEnvSetting.isHms()) {
            h().position((com.huawei.hms.maps.model.LatLng) position.toNative());
        } else {
            g().position((com.google.android.gms.maps.model.LatLng) position.toNative());
        }
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (GlobalEnvSetting.isHms()) {
            h().icon((com.huawei.hms.maps.model.BitmapDescriptor) icon.getHInstance());
        } else {
            g().icon((com.google.android.gms.maps.model.BitmapDescriptor) icon.getGInstance());
        }
        return this;
    }

    /**
     * The anchor is a fraction of the icon's size. For example, (0.5, 0.5) puts the icon's centre
     * on the position and (0.5, 1) puts its bottom middle there.
     */
    public MarkerOptions anchor(float u, float v) {
        if (GlobalEnvSetting.isHms()) {
            h().anchor(u, v);
        } else {
            g().anchor(u, v);
        }
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        if (GlobalEnvSetting.isHms()) {
            h().rotation(rotation);
        } else {
            g().rotation(rotation);
        }
        return this;
    }
}
