// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.utils): dp to pixel
// conversion used by the charts and renderers.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
