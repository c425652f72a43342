// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps): the plain view that
// SupportMapFragment shows in place of the Play services map. It draws no tiles: a flat colour per
// map type, then polygons, circles, polylines, markers and the open info window where the map's
// projection puts them. A tap on a marker clicks it; a tap elsewhere is a map click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Takes one Projection from the GoogleMap for each draw and each tap, so a tap is tested against
 * the same unrotated image rectangles the markers were drawn in. onSizeChanged passes the view
 * size to the map. A touch counts as a tap only when its release lies within the system touch slop
 * of its press on both axes.
 */
final class MapSurfaceView extends View {
    private static final String TAG = "GoogleMap";

    private final GoogleMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> decoded = new SparseArray<>();
    private final int touchSlop;
    private float downX;
    private float downY;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSized(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor(map.getMapType()));
        Projection projection = map.getProjection();
        for (Polygon polygon : map.getPolygons()) {
            if (!polygon.isVisible()) continue;
            Path path = path(projection, polygon.getPoints(), true);
            fill(canvas, path, polygon.getFillColor());
            stroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
        }
        for (Circle circle : map.getCircles()) {
            if (!circle.isVisible()) continue;
            PointF c = projection.toScreenLocation(circle.getCenter());
            float r = (float) (circle.getRadius() / projection.metersPerPixel(circle.getCenter().latitude));
            Path path = new Path();
            path.addCircle(c.x, c.y, r, Path.Direction.CW);
            fill(canvas, path, circle.getFillColor());
            stroke(canvas, path, circle.getStrokeColor(), circle.getStrokeWidth());
        }
        for (Polyline polyline : map.getPolylines()) {
            if (!polyline.isVisible()) continue;
            stroke(canvas, path(projection, polyline.getPoints(), false), polyline.getColor(), polyline.getWidth());
        }
        Marker open = null;
        // Markers are drawn in list order, with no z-index as in the Maps SDK, so a later marker
        // covers an earlier one. If several report an open info window, only the last one is
        // drawn.
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) continue;
            drawMarker(canvas, projection, marker);
            if (marker.isInfoWindowShown()) open = marker;
        }
        if (open != null) drawInfoWindow(canvas, projection, open);
    }

    private static int backgroundColor(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                return 0xff34463a;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return 0xffd8e6c8;
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xff2c3a44;
            case GoogleMap.MAP_TYPE_NORMAL:
                return 0xffece8df;
            default:
                return 0xfff2f2f2;
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private void fill(Canvas canvas, Path path, int color) {
        if (Color.alpha(color) == 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        if (Color.alpha(color) == 0 || width <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    /** The marker's image, or null when it has none (the default marker is drawn instead). */
    private Bitmap image(BitmapDescriptor icon) {
        if (icon == null) return null;
        if (icon.getBitmap() != null) return icon.getBitmap();
        int id = icon.getResourceId();
        if (decoded.indexOfKey(id) < 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            if (bitmap == null) {
                Log.e(TAG, "Failed to decode image. The provided image must be a Bitmap (resource 0x"
                        + Integer.toHexString(id) + ").");
            }
            decoded.put(id, bitmap);
        }
        return decoded.get(id);
    }

    /** Where the marker's image lies, before rotation about its anchor. */
    private RectF imageBounds(Projection projection, Marker marker) {
        PointF p = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = image(marker.getIcon());
        float w = bitmap != null ? bitmap.getWidth() : 20 * density;
        float h = bitmap != null ? bitmap.getHeight() : 20 * density;
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        PointF p = projection.toScreenLocation(marker.getPosition());
        RectF bounds = imageBounds(projection, marker);
        Bitmap bitmap = image(marker.getIcon());
        canvas.save();
        canvas.rotate(marker.getRotation(), p.x, p.y);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            // With no icon, a 20 dp red oval stands in for the Maps SDK's default pin.
            paint.setColor(0xffd93025);
            canvas.drawOval(bounds, paint);
        }
        canvas.restore();
    }

    private void drawInfoWindow(Canvas canvas, Projection projection, Marker marker) {
        RectF image = imageBounds(projection, marker);
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View custom = null;
        if (adapter != null) {
            custom = adapter.getInfoWindow(marker);
            if (custom == null) custom = adapter.getInfoContents(marker);
        }
        // A view from getInfoContents is drawn bare here, without the frame the Maps SDK puts
        // around info contents; it is placed the same way as a full getInfoWindow view.
        if (custom != null) {
            custom.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            custom.layout(0, 0, custom.getMeasuredWidth(), custom.getMeasuredHeight());
            canvas.save();
            canvas.translate(image.centerX() - custom.getWidth() / 2f, image.top - custom.getHeight());
            custom.draw(canvas);
            canvas.restore();
            return;
        }
        if (marker.getTitle() == null) return;
        String snippet = marker.getSnippet();
        float pad = 8 * density;
        float line = textPaint.getFontSpacing();
        float width = textPaint.measureText(marker.getTitle());
        if (snippet != null) width = Math.max(width, textPaint.measureText(snippet));
        float height = line * (snippet != null ? 2 : 1);
        RectF box = new RectF(image.centerX() - width / 2 - pad, image.top - height - 2 * pad,
                image.centerX() + width / 2 + pad, image.top);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(box, paint);
        stroke(canvas, rectPath(box), 0xff9e9e9e, density);
        float baseline = box.top + pad - textPaint.ascent();
        canvas.drawText(marker.getTitle(), box.left + pad, baseline, textPaint);
        if (snippet != null) canvas.drawText(snippet, box.left + pad, baseline + line, textPaint);
    }

    private static Path rectPath(RectF box) {
        Path path = new Path();
        path.addRect(box, Path.Direction.CW);
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** The topmost visible marker under the point is clicked; otherwise it is a map click. */
    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && imageBounds(projection, marker).contains(x, y)) {
                map.performMarkerClick(marker);
                return;
            }
        }
        map.performMapClick();
    }
}
