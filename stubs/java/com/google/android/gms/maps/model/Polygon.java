// Stand-in for the Google Maps SDK's Polygon (com.google.android.gms.maps.model): a filled area on
// a map, made by GoogleMap.addPolygon. It keeps its state; every change redraws the map view.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> mapPolygons;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean visible = true;

    /** Made by GoogleMap.addPolygon: mapPolygons is the map's list, onChange redraws it. */
    public Polygon(PolygonOptions options, List<Polygon> mapPolygons, Runnable onChange) {
        this.mapPolygons = mapPolygons;
        this.onChange = onChange;
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
    }

    public void remove() {
        mapPolygons.remove(this);
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
