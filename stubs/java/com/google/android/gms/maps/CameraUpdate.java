// Stand-in for Google Maps' CameraUpdate: a camera change, worked out against the camera and map size when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this update, from the current camera and the map's size in pixels less its
     * padding, with the screen density.
     */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
