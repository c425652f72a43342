// Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps). The real map is
// drawn by Google Play services, which these machines lack. This one keeps what is added to it
// (markers, polylines, circles, polygons), its camera, map type, traffic flag, padding, style and
// listeners, answers the camera position and the visible region from the size of its view, and
// has its view draw the shapes and markers on a plain background (no tiles).
//
// Camera moves take effect at once; the idle listener (and an animation's CancelableCallback) is
// told on the main looper afterwards, as the SDK does when a move ends. A move that starts before
// an animation was reported finished cancels it. The map counts as loaded once its view has a size.
//
// Test hooks (not in the SDK): performMarkerClick, performMapClick and the getters of the added
// objects. performCameraIdle tells the idle listener when a move ends. A tap on the map view does
// the same as a user's tap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float density;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            View v = view;
            if (v != null) v.postInvalidate();
        }
    };
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            settlePosted = false;
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) callback.onFinish();
            performCameraIdle();
        }
    };
    private final Runnable fireMapLoaded = new Runnable() {
        @Override
        public void run() {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            if (callback != null) callback.onMapLoaded();
        }
    };

    private View view;
    private boolean loaded;
    private boolean settlePosted;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private CancelableCallback pendingCallback;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private MapStyleOptions mapStyle;

    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    // ---- objects on the map

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, redraw);
        circles.add(circle);
        redraw.run();
        return circle;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons, redraw);
        polygons.add(polygon);
        redraw.run();
        return polygon;
    }

    /** Markers on the map, oldest first. (Test hook.) */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Polylines on the map, oldest first. (Test hook.) */
    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Circles on the map, oldest first. (Test hook.) */
    public final List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** Polygons on the map, oldest first. (Test hook.) */
    public final List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    // ---- camera

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        View v = view;
        int width = v == null ? 0 : v.getWidth();
        int height = v == null ? 0 : v.getHeight();
        return new Projection(camera.target, camera.zoom, density, width, height, padding.clone());
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update.apply(this), null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update.apply(this), null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update.apply(this), callback);
    }

    private void changeCamera(CameraPosition position, CancelableCallback callback) {
        CancelableCallback interrupted = pendingCallback;
        pendingCallback = null;
        if (interrupted != null) interrupted.onCancel();
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        pendingCallback = callback;
        redraw.run();
        postSettle();
    }

    private void postSettle() {
        if (!settlePosted) {
            settlePosted = true;
            mainHandler.post(settle);
        }
    }

    /** The camera that shows the rectangle, with padding pixels kept free on each side. */
    CameraPosition fit(LatLngBounds bounds, int paddingPx) {
        View v = view;
        if (v == null || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet "
                    + "occurred for the map view. Either wait until layout has occurred or use "
                    + "newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify "
                    + "the map's dimensions.");
        }
        double width = Math.max(1, v.getWidth() - padding[0] - padding[2] - 2 * paddingPx);
        double height = Math.max(1, v.getHeight() - padding[1] - padding[3] - 2 * paddingPx);
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double spanX = (east >= west ? east - west : east + 360.0 - west) / 360.0;
        double top = Projection.mercatorY(bounds.northeast.latitude);
        double bottom = Projection.mercatorY(bounds.southwest.latitude);
        double spanY = bottom - top;
        double tile = 256.0 * density;
        double zoomX = spanX > 0 ? Math.log(width / (spanX * tile)) / Math.log(2) : MAX_ZOOM;
        double zoomY = spanY > 0 ? Math.log(height / (spanY * tile)) / Math.log(2) : MAX_ZOOM;
        double centerX = Projection.mercatorX(west) + spanX / 2;
        LatLng center = new LatLng(Projection.latitude((top + bottom) / 2),
                Projection.longitude(centerX));
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw.run();
    }

    // ---- appearance

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        redraw.run();
    }

    /** Keeps the style; false when its JSON is not a style array (the style is then not kept). */
    public final boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        redraw.run();
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- listeners

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Told once, when the map has loaded; at once (on the main looper) if it already has. */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) mainHandler.post(fireMapLoaded);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        redraw.run();
    }

    final InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ---- what a user does (test hooks)

    /**
     * Clicks a marker the way the SDK does: the marker click listener is asked first; when there is
     * none or it returns false, the camera moves to the marker and its info window opens.
     * Returns true when the listener consumed the click. Hidden or removed markers take no clicks.
     */
    public final boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) return false;
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) return true;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return false;
    }

    /** Tells the camera idle listener, as the SDK does when the camera stops. */
    public final void performCameraIdle() {
        OnCameraIdleListener listener = cameraIdleListener;
        if (listener != null) listener.onCameraIdle();
    }

    /** A tap on the map away from markers: closes the open info window. */
    public final void performMapClick() {
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.isInfoWindowShown()) marker.hideInfoWindow();
        }
    }

    // ---- the view

    void attachView(View mapView) {
        view = mapView;
        if (mapView != null) {
            onViewSized(mapView.getWidth(), mapView.getHeight());
        } else {
            // A destroyed map calls back no more, as on a device.
            mainHandler.removeCallbacks(fireMapLoaded);
            mainHandler.removeCallbacks(settle);
            settlePosted = false;
        }
    }

    void onViewSized(int width, int height) {
        if (!loaded && width > 0 && height > 0) {
            loaded = true;
            postSettle();
            if (mapLoadedCallback != null) mainHandler.post(fireMapLoaded);
        }
    }
}
