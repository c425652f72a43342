// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils): the area of
// the chart view that the data is drawn in. This stand-in has no zoom gestures, so the whole data
// range is always shown; the zoom limit is only kept.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private float maxScaleX = Float.MAX_VALUE;

    public RectF getContentRect() {
        return contentRect;
    }

    /** Sets the content area of a chart view of the given size, less the offsets. */
    public void restrainViewPort(float width, float height, float offsetLeft, float offsetTop,
                                 float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom);
    }

    public void setMaximumScaleX(float maxScaleX) {
        this.maxScaleX = maxScaleX < 1f ? 1f : maxScaleX;
    }
}
