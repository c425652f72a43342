// Stand-in for the Google Maps SDK's Circle (com.google.android.gms.maps.model): a circle on a
// map, made by GoogleMap.addCircle. It keeps its state; every change redraws the map view.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> mapCircles;
    private final Runnable onChange;
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean visible = true;

    /** Made by GoogleMap.addCircle: mapCircles is the map's list, onChange redraws it. */
    public Circle(CircleOptions options, List<Circle> mapCircles, Runnable onChange) {
        if (options.getCenter() == null) throw new IllegalArgumentException("center cannot be null");
        this.mapCircles = mapCircles;
        this.onChange = onChange;
        center = options.getCenter();
        radius = options.getRadius();
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
    }

    public void remove() {
        mapCircles.remove(this);
        onChange.run();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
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
