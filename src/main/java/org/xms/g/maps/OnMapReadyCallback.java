package org.xms.g.maps;

/** Receives the map once it is ready, whichever family draws it. */
public interface OnMapReadyCallback {

    void onMapReady(ExtensionMap map);

    default com.google.android.gms.maps.OnMapReadyCallback getGInstanceOnMapReadyCallback() {
        return googleMap -> onMapReady(new ExtensionMap(googleMap, null));
    }

    default com.huawei.hms.maps.OnMapReadyCallback getHInstanceOnMapReadyCallback() {
        return huaweiMap -> onMapReady(new ExtensionMap(null, huaweiMap));
    }
}
