// Stand-in for the Google Maps SDK's VisibleRegion (com.google.android.gms.maps.model): the part
// of the world that the map view shows. The map has no tilt, so it is a rectangle.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{" + latLngBounds + "}";
    }
}
