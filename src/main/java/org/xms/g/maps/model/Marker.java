/*
 * Moves, turns, re-icons, hides or removes one marker on the native map of the running family.
 * Wrappers come from ExtensionMap.addMarker or its tap listener with one slot filled. Each call
 * rechecks isHms() to pick that slot. Positions go in through LatLng.toNative and come out through
 * LatLng.fromNative.
 */
package org.xms.g.maps.model;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** A marker on the map. */
public final class Marker extends XObject {

    public Marker(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }

    private com.google.android.gms.maps.model.Marker g() {
        return (com.google.android.gms.maps.model.Marker) getGInstance();
    }

    private com.huawei.hms.maps.model.Marker h() {
        return (com.huawei.hms.maps.model.Marker) getHInstance();
    }

    public LatLng getPosition() {
        return LatLng.fromNative(GlobalEnvSetting.isHms() ? h().getPosition() : g().getPosition());
    }

    public void setPosition(LatLng position) {
        if (GlobalEnvSetting.isHms()) {
            h().setPosition((com.huawei.hms.maps.model.LatLng) position.toNative());
        } else {
            g().setPosition((com.google.android.gms.maps.model.LatLng) position.toNative());
        }
    }

    /**
     * Rotation is in degrees clockwise around the marker's anchor point.
     */
    public void setRotation(float rotation) {
        if (GlobalEnvSetting.isHms()) {
            h().setRotation(rotation);
        } else {
            g().setRotation(rotation);
        }
    }

    /**
     * The descriptor must come from BitmapDescriptorFactory under the same family, because only
     * that slot is read here.
     */
    public void setIcon(BitmapDescriptor icon) {
        if (GlobalEnvSetting.isHms()) {
            h().setIcon((com.huawei.hms.maps.model.BitmapDescriptor) icon.getHInstance());
        } else {
            g().setIcon((com.google.android.gms.maps.model.BitmapDescriptor) icon.getGInstance());
        }
    }

    public void setVisible(boolean visible) {
        if (GlobalEnvSetting.isHms()) {
            h().setVisible(visible);
        } else {
            g().setVisible(visible);
        }
    }

    public void remove() {
        if (GlobalEnvSetting.isHms()) {
            h().remove();
        } else {
            g().remove();
        }
    }
}
