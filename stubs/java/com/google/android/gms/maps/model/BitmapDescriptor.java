// Stand-in for Google Maps' BitmapDescriptor: the image of a marker, a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    @Override
    public String toString() {
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        if (resourceId != 0) {
            return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
        }
        return "BitmapDescriptor{default marker, hue " + hue + "}";
    }
}
