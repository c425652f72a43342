// Stand-in for the Google Maps SDK's Projection (com.google.android.gms.maps): a snapshot that
// turns positions into map-view pixels (Web Mercator, 256 dp wide world at zoom 0) and back.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double EARTH_RADIUS = 6378137.0;

    private final double worldPx;
    private final double targetX;
    private final double targetY;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;
    private final LatLng target;

    Projection(LatLng target, float zoom, float density, int width, int height, int[] padding) {
        this.target = target;
        this.width = width;
        this.height = height;
        worldPx = 256.0 * density * Math.pow(2.0, zoom);
        targetX = mercatorX(target.longitude);
        targetY = mercatorY(target.latitude);
        // The camera target sits in the middle of the view less its padding.
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public VisibleRegion getVisibleRegion() {
        if (width <= 0 || height <= 0) {
            return new VisibleRegion(new LatLngBounds(target, target));
        }
        double top = Math.max(0.0, targetY - centerY / worldPx);
        double bottom = Math.min(1.0, targetY + (height - centerY) / worldPx);
        double west;
        double east;
        if (width / worldPx >= 1.0) {
            west = -180.0;
            east = 180.0 - 1e-9;
        } else {
            west = longitude(targetX - centerX / worldPx);
            east = longitude(targetX + (width - centerX) / worldPx);
        }
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(bottom), west), new LatLng(latitude(top), east)));
    }

    /** The view pixel of a position, taking the nearer copy of the world sideways. */
    PointF toScreenLocation(LatLng point) {
        double dx = mercatorX(point.longitude) - targetX;
        dx -= Math.floor(dx + 0.5);
        double dy = mercatorY(point.latitude) - targetY;
        return new PointF((float) (centerX + dx * worldPx), (float) (centerY + dy * worldPx));
    }

    /** Ground metres covered by one view pixel at a latitude. */
    double metersPerPixel(double latitude) {
        return 2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude)) / worldPx;
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85 N). */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }

    static double longitude(double mercatorX) {
        return mercatorX * 360.0 - 180.0;
    }
}
