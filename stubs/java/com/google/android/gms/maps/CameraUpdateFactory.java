// Stand-in for the Google Maps SDK's CameraUpdateFactory (com.google.android.gms.maps): camera
// moves to a point, to a point and zoom, or to the view that fits a rectangle.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /** Fits the rectangle inside the map view less the map padding and padding pixels per side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return map.fit(bounds, padding);
            }
        };
    }
}
