// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components): what the
// parts of a chart (axes, description, legend) share.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The library's text size and x/y offsets are not kept here.
 */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private Typeface typeface;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
