// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the chart's
// caption. The app switches it off; these charts draw no caption.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
