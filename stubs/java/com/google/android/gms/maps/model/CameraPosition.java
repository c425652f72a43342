// Stand-in for the Google Maps SDK's CameraPosition (com.google.android.gms.maps.model): where
// the camera points and how far it is zoomed. This map has no tilt or bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CameraPosition)) return false;
        CameraPosition o = (CameraPosition) other;
        return target.equals(o.target) && Float.compare(zoom, o.zoom) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * target.hashCode() + Float.floatToIntBits(zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
