// Stand-in for pengrad's MapScaleView (com.github.pengrad.mapscaleview): a map scale bar. Given
// the camera zoom and latitude it works out the ground distance of one pixel (Web Mercator, 256 dp
// wide world at zoom 0), picks the longest round distance (1, 2 or 5 x 10^n metres) that fits in
// the view's width and draws a bar of that length with its label ("500 m", "2 km").
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    private static final double EQUATOR_METERS = 2 * Math.PI * 6378137.0;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double metersPerPixel;

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    public void update(float zoom, double latitude) {
        double worldPx = 256.0 * density * Math.pow(2.0, zoom);
        metersPerPixel = EQUATOR_METERS * Math.cos(Math.toRadians(latitude)) / worldPx;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (100 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = (int) Math.ceil(textPaint.getFontSpacing() + 6 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (metersPerPixel <= 0) return;
        float room = getWidth() - getPaddingLeft() - getPaddingRight() - linePaint.getStrokeWidth();
        if (room <= 0) return;
        double meters = roundDistance(room * metersPerPixel);
        float length = (float) (meters / metersPerPixel);
        float left = getPaddingLeft() + linePaint.getStrokeWidth() / 2;
        float bottom = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth() / 2;
        float tick = 4 * density;
        canvas.drawLine(left, bottom, left + length, bottom, linePaint);
        canvas.drawLine(left, bottom - tick, left, bottom, linePaint);
        canvas.drawLine(left + length, bottom - tick, left + length, bottom, linePaint);
        String label = meters >= 1000 ? format(meters / 1000) + " km" : format(meters) + " m";
        canvas.drawText(label, left, bottom - tick - textPaint.descent(), textPaint);
    }

    /** The largest 1, 2 or 5 x 10^n not above the given distance. */
    private static double roundDistance(double max) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(max)));
        if (max >= 5 * magnitude) return 5 * magnitude;
        if (max >= 2 * magnitude) return 2 * magnitude;
        return magnitude;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
