// Stand-in for HMS Map Kit's Marker: a marker on the map, made by HuaweiMap.addMarker; its state is kept in memory.
package com.huawei.hms.maps.model;

import android.os.Looper;

public final class Marker {

    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private String title;
    private float rotation;
    private boolean visible;
    private float zIndex;
    private Object tag;
    private boolean removed;

    /** Made by the map when a marker is added. */
    public Marker(String id, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
        this.rotation = options.getRotation();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        checkMainThread();
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        checkMainThread();
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        checkMainThread();
        this.anchorU = u;
        this.anchorV = v;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        checkMainThread();
        this.title = title;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        checkMainThread();
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        checkMainThread();
        this.visible = visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        checkMainThread();
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes the marker off its map. */
    public void remove() {
        // Only the flag is set, where HMS Map Kit takes the marker off the drawn map; the marker
        // stays in the map's list, and the map's run hooks skip it.
        checkMainThread();
        removed = true;
    }

    /** True once the marker was removed, by itself or by clearing the map. */
    public boolean isRemoved() {
        return removed;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + (title != null ? " \"" + title + "\"" : "")
                + " " + icon + (visible ? "" : " hidden") + "}";
    }
}
