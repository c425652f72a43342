// Stand-in for the Google Maps SDK's LatLngBounds (com.google.android.gms.maps.model): a
// latitude/longitude rectangle. The longitude range may cross the 180th meridian (west > east).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    private boolean containsLongitude(double lng) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LatLngBounds)) return false;
        LatLngBounds o = (LatLngBounds) other;
        return southwest.equals(o.southwest) && northeast.equals(o.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /** Grows the smallest rectangle that holds every included point. */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!inRange(lng)) {
                // Extend on the side that adds the least longitude span.
                double growWest = (west - lng + 360.0) % 360.0;
                double growEast = (lng - east + 360.0) % 360.0;
                if (growWest < growEast) west = lng; else east = lng;
            }
            return this;
        }

        private boolean inRange(double lng) {
            return west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
