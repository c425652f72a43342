/*
 * Labels chart values with the entry's attached data plus an "x", e.g. data 2 gives "2x"; the
 * plotted value itself is not used.
 */
package com.welratec.logytrak.ui.playback

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

internal object SpeedValueFormatter : IValueFormatter {
    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, handler: ViewPortHandler?): String {
        return entry!!.data.toString() + "x"
    }
}
