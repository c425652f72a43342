// Stand-in for the Google Maps SDK's CircleOptions (com.google.android.gms.maps.model): centre,
// radius in metres and colours of a circle before it is added to a map.
package com.google.android.gms.maps.model;

/**
 * Collects circle settings through chained setters that return the same object; the defaults are
 * no fill, a black stroke of width 10 and radius 0.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int fillColor = 0x00000000;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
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
}
