// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting.interfaces.datasets):
// what a bar renderer reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    int getColor(int index);

    int getValueTextColor();

    float getValueTextSize();

    IValueFormatter getValueFormatter();

    int getHighLightAlpha();
}
