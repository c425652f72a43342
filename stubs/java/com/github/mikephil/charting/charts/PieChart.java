// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts, v3.0.x API): draws
// the slices as plain ring segments from rotationAngle (degrees clockwise from 3 o'clock) across
// maxAngle degrees, a hole of holeRadius percent of the radius in holeColor, and each slice's value
// label. The selected slice sticks out a little. A tap picks the slice under it (see Chart).
// Rotating the pie by dragging is not offered; the rotation setting is kept for whoever reads it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float selectionShift = Utils.convertDpToPixel(6f);
    private boolean rotationEnabled = true;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int holeColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = Math.max(90f, Math.min(360f, maxAngle));
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = (angle % 360f + 360f) % 360f;
        invalidate();
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Slices here carry no labels, so only their values are written. */
    public void setDrawEntryLabels(boolean enabled) {
    }

    private PieDataSet dataSet() {
        return mData == null ? null : mData.getDataSet();
    }

    private float total(PieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }

    private float radius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(w, h) / 2f - selectionShift);
    }

    private PointF center() {
        return new PointF(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PieDataSet set = dataSet();
        if (set == null || set.getEntryCount() == 0) return;
        float sum = total(set);
        if (sum <= 0f) return;
        PointF c = center();
        float radius = radius();
        float inner = radius * holeRadius / 100f;
        float phase = mAnimator.getPhaseY();
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / sum * maxAngle * phase;
            boolean selected = mHighlight != null && (int) mHighlight.getX() == i;
            float outer = radius + (selected ? selectionShift : 0f);
            Path slice = new Path();
            slice.arcTo(new RectF(c.x - outer, c.y - outer, c.x + outer, c.y + outer), angle, sweep);
            slice.arcTo(new RectF(c.x - inner, c.y - inner, c.x + inner, c.y + inner), angle + sweep, -sweep);
            slice.close();
            paint.setColor(set.getColor(i));
            canvas.drawPath(slice, paint);
            angle += sweep;
        }
        if (transparentCircleRadius > holeRadius) {
            // The translucent ring is always white at alpha 100 here, the library's default, which
            // can be changed there.
            paint.setColor(Color.argb(100, 255, 255, 255));
            Path ring = new Path();
            ring.setFillType(Path.FillType.EVEN_ODD);
            ring.addCircle(c.x, c.y, radius * transparentCircleRadius / 100f, Path.Direction.CW);
            ring.addCircle(c.x, c.y, inner, Path.Direction.CW);
            canvas.drawPath(ring, paint);
        }
        if (Color.alpha(holeColor) > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(c.x, c.y, inner, paint);
        }
        drawValues(canvas, set, sum, c, inner, radius);
        drawMarker(canvas);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float sum, PointF c, float inner, float radius) {
        // Values are written for every slice whatever the data set's draw-values setting, which
        // the library honours.
        valuePaint.setColor(set.getValueTextColor());
        valuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        float phase = mAnimator.getPhaseY();
        float angle = rotationAngle;
        float r = (inner + radius) / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getY() / sum * maxAngle * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            String text = set.getValueFormatter().getFormattedValue(e.getY(), e, 0, mViewPortHandler);
            float y = (float) (c.y + r * Math.sin(mid)) - (valuePaint.ascent() + valuePaint.descent()) / 2f;
            canvas.drawText(text, (float) (c.x + r * Math.cos(mid)), y, valuePaint);
            angle += sweep;
        }
    }

    @Override
    protected Entry entryFor(float x, int dataSetIndex) {
        PieDataSet set = dataSet();
        int index = (int) x;
        if (set == null || dataSetIndex != 0 || index < 0 || index >= set.getEntryCount()) return null;
        return set.getEntryForIndex(index);
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        PieDataSet set = dataSet();
        if (set == null || set.getEntryCount() == 0) return null;
        PointF c = center();
        if (Math.hypot(x - c.x, y - c.y) > radius()) return null;
        double touchAngle = (Math.toDegrees(Math.atan2(y - c.y, x - c.x)) + 360.0) % 360.0;
        double fromStart = (touchAngle - rotationAngle + 720.0) % 360.0;
        if (fromStart > maxAngle) return null;
        float sum = total(set);
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += set.getEntryForIndex(i).getY() / sum * maxAngle;
            if (fromStart <= end) return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
        }
        return null;
    }

    @Override
    protected PointF markerPosition(Entry e) {
        PieDataSet set = dataSet();
        float sum = total(set);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount() && set.getEntryForIndex(i) != e; i++) {
            angle += set.getEntryForIndex(i).getY() / sum * maxAngle;
        }
        double mid = Math.toRadians(angle + e.getY() / sum * maxAngle / 2f);
        PointF c = center();
        // The marker sits on the rim at the slice's middle angle; the library places it partway
        // in, between hole and rim.
        return new PointF((float) (c.x + radius() * Math.cos(mid)), (float) (c.y + radius() * Math.sin(mid)));
    }
}
