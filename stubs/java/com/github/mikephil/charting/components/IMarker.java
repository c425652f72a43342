// Stand-in for MPAndroidChart's IMarker (com.github.mikephil.charting.components): what a chart
// draws at the selected value.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {
    /** Shift from the value's point to the marker's top-left corner, in pixels. */
    MPPointF getOffset();

    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
