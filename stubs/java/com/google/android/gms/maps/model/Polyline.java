// Stand-in for Google Maps' Polyline: a line on the map, made by GoogleMap.addPolyline; its state is kept in memory.
package com.google.android.gms.maps.model;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;
    private boolean removed;

    /** Made by the map when a line is added. */
    public Polyline(String id, PolylineOptions options) {
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        checkMainThread();
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        checkMainThread();
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        checkMainThread();
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        checkMainThread();
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        checkMainThread();
        this.visible = visible;
    }

    /** Takes the line off its map. */
    public void remove() {
        checkMainThread();
        removed = true;
    }

    /** True once the line was removed, by itself or by clearing the map. */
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
        return "Polyline{" + id + " " + points.size() + " points, width " + width
                + ", color #" + Integer.toHexString(color) + (visible ? "" : ", hidden") + "}";
    }
}
