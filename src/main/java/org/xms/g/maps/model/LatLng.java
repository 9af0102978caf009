package org.xms.g.maps.model;

import org.xms.g.utils.GlobalEnvSetting;

/** A point on the map, turned into the GMS or HMS point where a map needs one. */
public final class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The native point of the family the device runs. */
    public Object toNative() {
        return GlobalEnvSetting.isHms() ? new com.huawei.hms.maps.model.LatLng(latitude, longitude)
                : new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }

    public static LatLng fromNative(Object point) {
        if (point instanceof com.huawei.hms.maps.model.LatLng) {
            com.huawei.hms.maps.model.LatLng h = (com.huawei.hms.maps.model.LatLng) point;
            return new LatLng(h.latitude, h.longitude);
        }
        com.google.android.gms.maps.model.LatLng g = (com.google.android.gms.maps.model.LatLng) point;
        return new LatLng(g.latitude, g.longitude);
    }
}
