// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data): the one data set of a
// pie chart; the value-label settings apply to it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData extends ChartData<PieDataSet> {
    public PieData() {
    }

    public PieDataSet getDataSet() {
        return dataSets.isEmpty() ? null : dataSets.get(0);
    }

    public void setDataSet(PieDataSet dataSet) {
        dataSets.clear();
        dataSets.add(dataSet);
    }

    public void setValueTextSize(float size) {
        for (PieDataSet set : dataSets) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (PieDataSet set : dataSets) set.setValueTextColor(color);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (PieDataSet set : dataSets) set.setValueFormatter(formatter);
    }
}
