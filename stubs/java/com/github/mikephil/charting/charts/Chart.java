// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts, v3.0.x API): the base
// chart view. It keeps the data, one selected value (highlight) and the marker drawn at it. A tap
// selects the value under it and tells the listener; tapping the selected value again, or a place
// with no value, clears the selection (onNothingSelected).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected Highlight mHighlight;
    protected DataRenderer mRenderer;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final int touchSlop;
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;
    private float downX;
    private float downY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
    }

    /**
     * Child views are never laid out here; the library's chart gives each child the chart's full
     * bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    /** Removes the data and the selection. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    /**
     * The description and legend are only kept here and never drawn, unlike the library, which
     * draws both.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
        invalidate();
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateY(durationMillis, easing);
    }

    /** Selects the value at x of a data set (x < 0 or no such value clears the selection). */
    public void highlightValue(int x, int dataSetIndex, boolean callListener) {
        // This takes an int x, where the library's method takes a float, so a fractional x cannot
        // be selected this way.
        Entry e = mData == null || x < 0 ? null : entryFor(x, dataSetIndex);
        select(e == null ? null : new Highlight(x, e.getY(), dataSetIndex), callListener);
    }

    /** The selected values: none or one. */
    public Highlight[] getHighlighted() {
        return mHighlight == null ? new Highlight[0] : new Highlight[]{mHighlight};
    }

    private void select(Highlight highlight, boolean callListener) {
        mHighlight = highlight;
        invalidate();
        if (!callListener || selectionListener == null) return;
        if (highlight == null) {
            selectionListener.onNothingSelected();
        } else {
            selectionListener.onValueSelected(entryFor(highlight.getX(), highlight.getDataSetIndex()), highlight);
        }
    }

    /** The entry at x of a data set, or null. */
    protected abstract Entry entryFor(float x, int dataSetIndex);

    /** The value under a point of the view, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** Where the marker of an entry is drawn. */
    protected abstract PointF markerPosition(Entry e);

    protected void drawMarker(Canvas canvas) {
        if (marker == null || mHighlight == null || mData == null) return;
        Entry e = entryFor(mHighlight.getX(), mHighlight.getDataSetIndex());
        if (e == null) return;
        PointF p = markerPosition(e);
        marker.refreshContent(e, mHighlight);
        marker.draw(canvas, p.x, p.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    Highlight h = mData == null ? null : highlightAt(event.getX(), event.getY());
                    if (h != null && mHighlight != null && h.getX() == mHighlight.getX()
                            && h.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                        h = null;
                    }
                    select(h, true);
                }
                return true;
            default:
                return true;
        }
    }
}
