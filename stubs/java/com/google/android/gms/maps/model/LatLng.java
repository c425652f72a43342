// Stand-in for the Google Maps SDK's LatLng (com.google.android.gms.maps.model), which ships in
// Google Play services: an immutable point, latitude clamped to [-90, 90] and longitude wrapped
// into [-180, 180).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        this.longitude = lng;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LatLng)) return false;
        LatLng o = (LatLng) other;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(o.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(o.longitude);
    }

    @Override
    public int hashCode() {
        long a = Double.doubleToLongBits(latitude);
        long b = Double.doubleToLongBits(longitude);
        return 31 * (int) (a ^ (a >>> 32)) + (int) (b ^ (b >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
