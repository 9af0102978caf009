// Stand-in for HMS Map Kit's CameraUpdate: a camera change, worked out against the camera and map size when applied.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this update, from the current camera and the map's size in pixels less its
     * padding, with the screen density.
     */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
