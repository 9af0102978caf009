/*
 * Builds camera moves for the family GlobalEnvSetting picks. It turns the wrapper's camera values
 * or corners into that family's own model objects and asks that family's factory for the update.
 * Only the matching slot of the returned CameraUpdate is filled and the other stays null.
 * ExtensionMap.moveCamera and animateCamera read that same slot back.
 */
package org.xms.g.maps;

import org.xms.g.maps.model.CameraPosition;
import org.xms.g.maps.model.LatLngBounds;
import org.xms.g.utils.GlobalEnvSetting;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (GlobalEnvSetting.isHms()) {
            // LatLng.toNative returns the HMS point whenever isHms() is true, so this cast matches
            // the branch. The native constructor takes zoom, tilt and bearing in that order, while
            // the wrapper stores bearing before tilt.
            com.huawei.hms.maps.model.CameraPosition h = new com.huawei.hms.maps.model.CameraPosition(
                    (com.huawei.hms.maps.model.LatLng) position.getTarget().toNative(), position.zoom, position.tilt, position.bearing);
            return new CameraUpdate(null, com.huawei.hms.maps.CameraUpdateFactory.newCameraPosition(h));
        }
        com.google.android.gms.maps.model.CameraPosition g = new com.google.android.gms.maps.model.CameraPosition(
                (com.google.android.gms.maps.model.LatLng) position.getTarget().toNative(), position.zoom, position.tilt, position.bearing);
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(g), null);
    }

    /** Shows the whole rectangle in a map of the given size, with padding around it. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        // Both corners are rebuilt as a native bounds. Width and height are the map's size in
        // pixels, and padding is left clear on every side of the rectangle.
        if (GlobalEnvSetting.isHms()) {
            return new CameraUpdate(null, com.huawei.hms.maps.CameraUpdateFactory.newLatLngBounds(
                    new com.huawei.hms.maps.model.LatLngBounds(
                            (com.huawei.hms.maps.model.LatLng) bounds.getSouthwest().toNative(),
                            (com.huawei.hms.maps.model.LatLng) bounds.getNortheast().toNative()), width, height, padding));
        }
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(
                new com.google.android.gms.maps.model.LatLngBounds(
                        (com.google.android.gms.maps.model.LatLng) bounds.getSouthwest().toNative(),
                        (com.google.android.gms.maps.model.LatLng) bounds.getNortheast().toNative()), width, height, padding), null);
    }
}
