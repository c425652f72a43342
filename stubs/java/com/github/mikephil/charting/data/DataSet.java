// Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data): entries with their
// colours and the look of their value labels. Colours repeat when there are more entries.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class DataSet<T extends Entry> {
    private static final IValueFormatter DEFAULT_FORMATTER = new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.format(Locale.US, "%.1f", value);
        }
    };

    private final List<T> entries;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private IValueFormatter valueFormatter;

    /** The label would name the set in a legend, which these charts do not draw. */
    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor() {
        return colors.get(0);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors = new ArrayList<>(Collections.singletonList(color));
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        if (colors == null || colors.isEmpty()) throw new IllegalArgumentException("colors must not be empty");
        this.colors = colors;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** Value label size in dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Entries here carry no icons, so there is nothing to draw either way. */
    public void setDrawIcons(boolean enabled) {
    }
}
