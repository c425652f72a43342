// Stand-in for the Google Maps SDK's CameraUpdate (com.google.android.gms.maps): a camera move made
// by CameraUpdateFactory, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(GoogleMap map);
}
