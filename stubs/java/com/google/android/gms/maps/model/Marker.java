// Stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model): a marker on a
// map, made by GoogleMap.addMarker. It keeps its state; every change redraws the map view. At most
// one marker of a map shows its info window.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private final Runnable onChange;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotation;
    private final boolean flat;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean visible = true;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker: mapMarkers is the map's marker list, onChange redraws it. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers, Runnable onChange) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.mapMarkers = mapMarkers;
        this.onChange = onChange;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        rotation = options.getRotation();
        flat = options.isFlat();
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
        onChange.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        onChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    /** The marker image, or null for the default marker. (Stand-in getter.) */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        onChange.run();
    }

    /** Horizontal anchor, 0 = left edge of the image, 1 = right edge. (Stand-in getter.) */
    public float getAnchorU() {
        return anchorU;
    }

    /** Vertical anchor, 0 = top edge of the image, 1 = bottom edge. (Stand-in getter.) */
    public float getAnchorV() {
        return anchorV;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public boolean isFlat() {
        return flat;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
        onChange.run();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (!visible || !mapMarkers.contains(this)) return;
        for (Marker other : mapMarkers) other.infoWindowShown = false;
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", visible=" + visible + "}";
    }
}
