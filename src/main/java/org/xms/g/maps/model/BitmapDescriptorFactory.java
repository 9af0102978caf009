/*
 * Makes marker icons for the running family, from a bitmap or a drawable resource id, through that
 * family's own factory. Only its slot of BitmapDescriptor is filled, and that is the slot
 * MarkerOptions.icon and Marker.setIcon read back.
 */
package org.xms.g.maps.model;

import android.graphics.Bitmap;

import org.xms.g.utils.GlobalEnvSetting;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return GlobalEnvSetting.isHms()
                ? new BitmapDescriptor(null, com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(image))
                : new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(image), null);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return GlobalEnvSetting.isHms()
                ? new BitmapDescriptor(null, com.huawei.hms.maps.model.BitmapDescriptorFactory.fromResource(resourceId))
                : new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resourceId), null);
    }
}
