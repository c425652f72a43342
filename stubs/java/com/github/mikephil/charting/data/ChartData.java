// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data): the data sets a
// chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {
    protected final List<T> dataSets = new ArrayList<>();

    public List<T> getDataSets() {
        return dataSets;
    }
}
