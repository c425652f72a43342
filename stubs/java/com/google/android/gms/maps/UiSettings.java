// Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms.maps): the map's on-screen
// controls. This map draws no zoom buttons; the setting is kept for whoever reads it.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
