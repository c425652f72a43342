// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model): the
// image of a marker, either a bitmap or a drawable resource that the map view decodes when it
// draws the marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    // transient: the SDK's descriptor holds only a handle to the image, so Gson, walking an app
    // model that keeps a Marker (playback stoppages do), finds no Bitmap to look into.
    private final transient Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null for a resource image. (Stand-in getter.) */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource given to fromResource, or 0 for a bitmap image. (Stand-in getter.) */
    public int getResourceId() {
        return resourceId;
    }
}
