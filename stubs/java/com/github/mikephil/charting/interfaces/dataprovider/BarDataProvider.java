// Stand-in for MPAndroidChart's BarDataProvider (com.github.mikephil.charting.interfaces
// .dataprovider): what a bar renderer asks of its chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public interface BarDataProvider {
    BarData getBarData();

    boolean isDrawValueAboveBarEnabled();

    /** The full-height rectangle of an entry's bar, in view pixels. */
    RectF getBarBounds(BarEntry e);
}
