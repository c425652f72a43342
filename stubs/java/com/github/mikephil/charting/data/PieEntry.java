// Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data): one slice value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
