/*
 * Holds a camera's target, zoom, bearing and tilt as plain values that belong to neither family.
 * CameraUpdateFactory converts them to native, and ExtensionMap.getCameraPosition fills them from
 * native. Builder collects the same four values in any order.
 */
package org.xms.g.maps.model;

/** Where the camera looks from: target, zoom, bearing and tilt. */
public final class CameraPosition {

    private final LatLng target;
    public final float zoom;
    public final float bearing;
    public final float tilt;

    public CameraPosition(LatLng target, float zoom, float bearing, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
        this.tilt = tilt;
    }

    public LatLng getTarget() {
        return target;
    }

    /**
     * Values left unset build as a null target and zero zoom, bearing and tilt.
     * CameraUpdateFactory calls getTarget().toNative(), so a target must be set before the
     * position reaches it.
     */
    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;
        private float tilt;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing, tilt);
        }
    }
}
