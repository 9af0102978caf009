/*
 * Wraps a line drawn by ExtensionMap.addPolyline. Its one operation removes the line from the map
 * through the slot of the running family.
 */
package org.xms.g.maps.model;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** A line on the map. */
public final class Polyline extends XObject {

    public Polyline(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }

    public void remove() {
        if (GlobalEnvSetting.isHms()) {
            ((com.huawei.hms.maps.model.Polyline) getHInstance()).remove();
        } else {
            ((com.google.android.gms.maps.model.Polyline) getGInstance()).remove();
        }
    }
}
