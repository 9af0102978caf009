/*
 * Turns the compass, the my-location button and the zoom controls on or off, and reads their
 * state, on the native settings of the running family. Instances come from
 * ExtensionMap.getUiSettings with only the matching slot filled. Every call rechecks isHms() and
 * casts that slot, and the wrapper stores nothing itself.
 */
package org.xms.g.maps;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/** The map's own controls. */
public final class UiSettings extends XObject {

    public UiSettings(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }

    private com.google.android.gms.maps.UiSettings g() {
        return (com.google.android.gms.maps.UiSettings) getGInstance();
    }

    private com.huawei.hms.maps.UiSettings h() {
        return (com.huawei.hms.maps.UiSettings) getHInstance();
    }

    public boolean isCompassEnabled() {
        return GlobalEnvSetting.isHms() ? h().isCompassEnabled() : g().isCompassEnabled();
    }

    public void setCompassEnabled(boolean enabled) {
        if (GlobalEnvSetting.isHms()) {
            h().setCompassEnabled(enabled);
        } else {
            g().setCompassEnabled(enabled);
        }
    }

    public boolean isMyLocationButtonEnabled() {
        return GlobalEnvSetting.isHms() ? h().isMyLocationButtonEnabled() : g().isMyLocationButtonEnabled();
    }

    /**
     * The native map shows this button only while ExtensionMap.setMyLocationEnabled is on.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        if (GlobalEnvSetting.isHms()) {
            h().setMyLocationButtonEnabled(enabled);
        } else {
            g().setMyLocationButtonEnabled(enabled);
        }
    }

    public boolean isZoomControlsEnabled() {
        return GlobalEnvSetting.isHms() ? h().isZoomControlsEnabled() : g().isZoomControlsEnabled();
    }

    public void setZoomControlsEnabled(boolean enabled) {
        if (GlobalEnvSetting.isHms()) {
            h().setZoomControlsEnabled(enabled);
        } else {
            g().setZoomControlsEnabled(enabled);
        }
    }
}
