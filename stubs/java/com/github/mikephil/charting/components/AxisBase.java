// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): an axis line
// with labels and grid lines. A granularity above 0 is the smallest step between labels; an axis
// minimum (NaN when unset) fixes where the axis starts.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private float granularity;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private float axisMinimum = Float.NaN;

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    /** Axis line width in dp. */
    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }
}
