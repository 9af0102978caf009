/*
 * Keeps the southwest and northeast corners of a rectangle as family-free points, which
 * CameraUpdateFactory.newLatLngBounds turns into native bounds.
 */
package org.xms.g.maps.model;

/** The rectangle between two corners of the map. */
public final class LatLngBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    /** The bounds that hold every given point. */
    public static LatLngBounds including(LatLng... points) {
        // Starts each edge at its opposite extreme so the first point sets all four. For example,
        // points (4.6, -74.1) and (4.7, -74.0) give southwest (4.6, -74.1) and northeast (4.7,
        // -74.0).
        double south = 90, west = 180, north = -90, east = -180;
        for (LatLng p : points) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
