// Stand-in for the Google Maps SDK's Polyline (com.google.android.gms.maps.model): a line on a
// map, made by GoogleMap.addPolyline. It keeps its state; every change redraws the map view.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mapPolylines;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline: mapPolylines is the map's list, onChange redraws it. */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines, Runnable onChange) {
        this.mapPolylines = mapPolylines;
        this.onChange = onChange;
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
    }

    public void remove() {
        mapPolylines.remove(this);
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
