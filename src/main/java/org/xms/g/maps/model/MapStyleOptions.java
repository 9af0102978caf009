/*
 * Loads a map style from a raw resource through the running family's own loader. The constructor
 * is private, so the static loader is the only way to get one. ExtensionMap.setMapStyle reads the
 * slot it fills.
 */
package org.xms.g.maps.model;

import android.content.Context;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** A map style read from a raw JSON resource. */
public final class MapStyleOptions extends XObject {

    private MapStyleOptions(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return GlobalEnvSetting.isHms()
                ? new MapStyleOptions(null, com.huawei.hms.maps.model.MapStyleOptions.loadRawResourceStyle(context, resourceId))
                : new MapStyleOptions(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(context, resourceId), null);
    }
}
