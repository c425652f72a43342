package com.welratec.logytrak.widget

import android.graphics.Canvas
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.min

/**
 * Draws each bar with its outer end rounded (the top for positive values) and the end on the axis
 * square.
 */
class RoundedBarChartRenderer(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        for (j in 0 until dataSet.entryCount) {
            val entry = dataSet.getEntryForIndex(j)
            val bar = getBarRect(entry)
            if (bar.height() <= 0f || bar.width() <= 0f) continue
            mRenderPaint.color = dataSet.getColor(j)
            // A radius of half the bar width gives a semicircular end; short bars round less.
            val radius = min(bar.width() / 2f, bar.height() / 2f)
            c.drawRoundRect(bar, radius, radius, mRenderPaint)
            if (entry.y >= 0) {
                c.drawRect(RectF(bar.left, bar.top + radius, bar.right, bar.bottom), mRenderPaint)
            } else {
                c.drawRect(RectF(bar.left, bar.top, bar.right, bar.bottom - radius), mRenderPaint)
            }
        }
    }
}
