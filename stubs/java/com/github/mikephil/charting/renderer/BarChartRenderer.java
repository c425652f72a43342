// Stand-in for MPAndroidChart's BarChartRenderer (com.github.mikephil.charting.renderer): draws
// each bar as a plain rectangle growing with the animation phase, darkens the selected bar by the
// set's highlight alpha and writes the values above (or inside the top of) the bars.
// Subclasses change the bar shape by overriding drawDataSet, using getBarRect and mRenderPaint.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    protected final BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            drawDataSet(c, data.getDataSets().get(i), i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawRect(getBarRect(dataSet.getEntryForIndex(j)), mRenderPaint);
        }
    }

    /** The bar of an entry in view pixels, as tall as the animation phase allows so far. */
    protected RectF getBarRect(BarEntry e) {
        RectF bar = new RectF(mChart.getBarBounds(e));
        float phase = mAnimator.getPhaseY();
        if (e.getY() >= 0) {
            bar.top = bar.bottom - (bar.bottom - bar.top) * phase;
        } else {
            bar.bottom = bar.top + (bar.bottom - bar.top) * phase;
        }
        return bar;
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (Highlight h : indices) {
            if (h.getDataSetIndex() >= data.getDataSets().size()) continue;
            IBarDataSet set = data.getDataSets().get(h.getDataSetIndex());
            // Always black at the set's highlight alpha; the library uses the set's highlight
            // colour, which defaults to black.
            if (set.getHighLightAlpha() <= 0) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (e.getX() != h.getX()) continue;
                mHighlightPaint.setColor(Color.argb(set.getHighLightAlpha(), 0, 0, 0));
                c.drawRect(getBarRect(e), mHighlightPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        float gap = Utils.convertDpToPixel(4f);
        for (int i = 0; i < data.getDataSets().size(); i++) {
            IBarDataSet set = data.getDataSets().get(i);
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                RectF bar = getBarRect(e);
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler);
                // The gap is 4 dp, and a negative bar's label also sits above its top (the zero
                // line); the library offsets by 4.5 dp and puts negative bars' labels below them.
                float y = mChart.isDrawValueAboveBarEnabled()
                        ? bar.top - gap
                        : bar.top + gap - mValuePaint.ascent();
                c.drawText(text, bar.centerX(), y, mValuePaint);
            }
        }
    }
}
