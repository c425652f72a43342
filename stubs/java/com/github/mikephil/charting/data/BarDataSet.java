// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data): the bars of a bar
// chart. A selected bar is darkened by highLightAlpha (0..255, 0 leaves it as it is).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }
}
