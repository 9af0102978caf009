// Stand-in for Google Maps' CameraUpdateFactory: camera changes to a position, a point, a point and zoom, or bounds fitted into the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** Side of a map tile in dp at zoom 0, when the whole world is one tile. */
    private static final double TILE_DP = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition.Builder(current).target(latLng).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition.Builder(current).target(latLng).zoom(zoom).build();
            }
        };
    }

    /** Fits the bounds into the map, less {@code padding} pixels on each side; the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                if (widthPx <= 0 || heightPx <= 0) {
                    throw new IllegalStateException("Map size is 0: the map view has not been laid out yet");
                }
                return fit(bounds, widthPx - 2 * padding, heightPx - 2 * padding, density);
            }
        };
    }

    /** Fits the bounds into a {@code width} by {@code height} pixel box, less {@code padding} on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return fit(bounds, width - 2 * padding, height - 2 * padding, density);
            }
        };
    }

    /** Centre and the largest zoom that shows the bounds in the box, on the Web Mercator projection; no tilt or bearing. */
    private static CameraPosition fit(LatLngBounds bounds, int widthPx, int heightPx, float density) {
        if (widthPx <= 0 || heightPx <= 0) {
            throw new IllegalStateException("The padding leaves no room for the bounds");
        }
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        double southY = mercatorY(bounds.southwest.latitude);
        double northY = mercatorY(bounds.northeast.latitude);
        LatLng center = new LatLng(inverseMercatorY((southY + northY) / 2.0), (west + east) / 2.0);

        double widthDp = widthPx / density;
        double heightDp = heightPx / density;
        double lngFraction = (east - west) / 360.0;
        double latFraction = (northY - southY) / (2.0 * Math.PI);
        double zoom = Double.POSITIVE_INFINITY;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(widthDp / (TILE_DP * lngFraction)));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(heightDp / (TILE_DP * latFraction)));
        }
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(clamped) / 2.0));
    }

    private static double inverseMercatorY(double y) {
        return Math.toDegrees(2.0 * Math.atan(Math.exp(y)) - Math.PI / 2.0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
