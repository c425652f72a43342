package com.welratec.logytrak.widget

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.welratec.logytrak.R
import java.text.DecimalFormat

/**
 * The chart's tooltip: the tapped bar's name and value above an arrow that points down at the bar.
 */
class CustomMarkerView(context: Context?, layoutResource: Int, arrow: Bitmap) :
    MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)
    private val valueFormat = DecimalFormat("#.##")

    init {
        findViewById<ImageView>(R.id.ivArrow).setImageBitmap(arrow)
    }

    override fun refreshContent(e: Entry, highlight: Highlight?) {
        val name = e.data?.toString().orEmpty()
        val value = valueFormat.format(e.y)
        tvContent.text = if (name.isEmpty()) value else "$name : $value"
        super.refreshContent(e, highlight)
    }

    // Centred over the value, with the arrow's tip at the top of the bar.
    override fun getOffset(): MPPointF {
        return MPPointF(-(width / 2f), -height.toFloat())
    }
}
