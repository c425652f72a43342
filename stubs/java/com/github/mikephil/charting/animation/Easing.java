// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation, v3.0.x API): the
// easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }

    static TimeInterpolator interpolator(EasingOption option) {
        switch (option) {
            case EaseInOutQuad:
            default:
                return new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float t) {
                        return t < 0.5f ? 2 * t * t : 1 - (-2 * t + 2) * (-2 * t + 2) / 2;
                    }
                };
        }
    }
}
