// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts, v3.0.x API): draws
// the x axis and the left/right value axes with their labels and grid lines, then lets its renderer
// draw the bars, the selected bar and the values, then the marker. A tap selects the bar under it
// (see Chart). The whole data range is always shown: there are no zoom gestures, so the zoom
// settings are only kept and fitScreen/resetZoom have nothing to undo.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

public class BarChart extends Chart<BarData> implements BarDataProvider {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float space = Utils.convertDpToPixel(8f);
    private boolean fitBars;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawValueAboveBar = true;
    private float xMin;
    private float xMax = 1f;
    private float yMin;
    private float yMax = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        // Every axis label is 10 dp here, the library's default size, which each axis can change
        // there.
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Widens the x range by half a bar on each side so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    public void fitScreen() {
        invalidate();
    }

    public void resetZoom() {
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    @Override
    public RectF getBarBounds(BarEntry e) {
        RectF content = mViewPortHandler.getContentRect();
        float half = mData.getBarWidth() / 2f;
        return new RectF(pixelX(content, e.getX() - half), pixelY(content, Math.max(e.getY(), 0f)),
                pixelX(content, e.getX() + half), pixelY(content, Math.min(e.getY(), 0f)));
    }

    private float pixelX(RectF content, float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float pixelY(RectF content, float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void computeRange() {
        float lowX = Float.MAX_VALUE;
        float highX = -Float.MAX_VALUE;
        float lowY = Float.MAX_VALUE;
        float highY = -Float.MAX_VALUE;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                lowX = Math.min(lowX, e.getX());
                highX = Math.max(highX, e.getX());
                lowY = Math.min(lowY, e.getY());
                highY = Math.max(highY, e.getY());
            }
        }
        if (lowX > highX) {
            lowX = 0f;
            highX = 0f;
            lowY = 0f;
            highY = 0f;
        }
        float half = fitBars ? mData.getBarWidth() / 2f : 0f;
        xMin = lowX - half;
        xMax = highX + half;
        if (xMax <= xMin) xMax = xMin + 1f;
        // Only the left axis's minimum is read, and the right axis draws the left axis's range,
        // whereas the library gives each axis a range of its own.
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? Math.min(0f, lowY) : axisLeft.getAxisMinimum();
        yMax = Math.max(highY, yMin);
        yMax += (yMax - yMin) * 0.1f;
        if (yMax <= yMin) yMax = yMin + 1f;
    }

    /** 1, 2 or 5 times a power of ten, at least raw and at least the axis granularity. */
    private static float step(float raw, AxisBase axis) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(Math.max(raw, 1e-6f))));
        double step = magnitude;
        for (double factor : new double[]{1, 2, 5, 10}) {
            step = factor * magnitude;
            if (step >= raw) break;
        }
        return (float) Math.max(step, axis.getGranularity());
    }

    private static String label(float value) {
        if (value == Math.rint(value)) return String.valueOf((long) Math.rint(value));
        return String.format(Locale.US, "%.2f", value).replaceAll("0+$", "");
    }

    private void usePaint(AxisBase axis) {
        labelPaint.setColor(axis.getTextColor());
        labelPaint.setTypeface(axis.getTypeface());
    }

    private float widestLabel(AxisBase axis, float yStep) {
        usePaint(axis);
        float widest = 0f;
        for (float v = (float) Math.ceil(yMin / yStep) * yStep; v <= yMax; v += yStep) {
            widest = Math.max(widest, labelPaint.measureText(label(v)));
        }
        return widest;
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        computeRange();
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float yStep = step((yMax - yMin) / 5f, axisLeft);
        float left = showsLabels(axisLeft) ? widestLabel(axisLeft, yStep) + space : space;
        float right = showsLabels(axisRight) ? widestLabel(axisRight, yStep) + space : space;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabels = showsLabels(xAxis) ? textHeight + space : 0f;
        float values = 0f;
        if (drawValueAboveBar) {
            for (IBarDataSet set : mData.getDataSets()) values = Math.max(values, set.getValueTextSize());
            values = Utils.convertDpToPixel(values + 4f);
        }
        mViewPortHandler.restrainViewPort(getWidth(), getHeight(), left + getPaddingLeft(),
                space + values + (xBottom ? 0f : xLabels) + getPaddingTop(), right + getPaddingRight(),
                space + (xBottom ? xLabels : 0f) + getPaddingBottom());
        RectF content = mViewPortHandler.getContentRect();
        drawYAxis(canvas, content, axisLeft, yStep, true);
        drawYAxis(canvas, content, axisRight, yStep, false);
        drawXAxis(canvas, content, xBottom);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawHighlighted(canvas, getHighlighted());
            mRenderer.drawValues(canvas);
        }
        drawMarker(canvas);
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, float yStep, boolean leftSide) {
        if (!axis.isEnabled()) return;
        usePaint(axis);
        labelPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float lineX = leftSide ? content.left : content.right;
        for (float v = (float) Math.ceil(yMin / yStep) * yStep; v <= yMax; v += yStep) {
            float y = pixelY(content, v);
            if (axis.isDrawGridLinesEnabled()) {
                // Grid lines are always light gray and 0.5 dp wide here; the library takes both
                // from the axis, gray and 1 dp by default.
                linePaint.setColor(Color.LTGRAY);
                linePaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = leftSide ? lineX - space / 2 : lineX + space / 2;
                canvas.drawText(label(v), x, y - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
            }
        }
        linePaint.setColor(axis.getAxisLineColor());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
        canvas.drawLine(lineX, content.top, lineX, content.bottom, linePaint);
    }

    private void drawXAxis(Canvas canvas, RectF content, boolean bottom) {
        if (!xAxis.isEnabled()) return;
        usePaint(xAxis);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float lineY = bottom ? content.bottom : content.top;
        float widest = Math.max(labelPaint.measureText(label(xMin)), labelPaint.measureText(label(xMax))) + space;
        float xStep = step((xMax - xMin) / Math.max(1f, content.width() / widest), xAxis);
        for (float v = (float) Math.ceil(xMin / xStep) * xStep; v <= xMax; v += xStep) {
            float x = pixelX(content, v);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                linePaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float y = bottom ? lineY + space / 2 - labelPaint.ascent() : lineY - space / 2 - labelPaint.descent();
                canvas.drawText(label(v), x, y, labelPaint);
            }
        }
        linePaint.setColor(xAxis.getAxisLineColor());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(xAxis.getAxisLineWidth()));
        canvas.drawLine(content.left, lineY, content.right, lineY, linePaint);
    }

    @Override
    protected Entry entryFor(float x, int dataSetIndex) {
        if (mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSets().size()) return null;
        IBarDataSet set = mData.getDataSets().get(dataSetIndex);
        for (int j = 0; j < set.getEntryCount(); j++) {
            if (set.getEntryForIndex(j).getX() == x) return set.getEntryForIndex(j);
        }
        return null;
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        RectF content = mViewPortHandler.getContentRect();
        if (!content.contains(x, y)) return null;
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            IBarDataSet set = mData.getDataSets().get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                RectF bar = getBarBounds(e);
                // A tap between two bars selects nothing here, while the library's highlighter
                // picks the entry nearest in x.
                if (x >= bar.left && x <= bar.right) return new Highlight(e.getX(), e.getY(), i);
            }
        }
        return null;
    }

    @Override
    protected PointF markerPosition(Entry e) {
        RectF bar = getBarBounds((BarEntry) e);
        return new PointF(bar.centerX(), bar.top);
    }
}
