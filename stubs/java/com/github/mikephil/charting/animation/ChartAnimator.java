// Stand-in for MPAndroidChart's ChartAnimator (com.github.mikephil.charting.animation): runs the
// phase (0..1) that a chart scales its drawing by while it builds up.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Only the y phase exists here; the library's animator also animates an x phase.
 */
public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.interpolator(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                listener.onAnimationUpdate(animation);
            }
        });
        phaseY = 0f;
        animator.start();
    }

    public float getPhaseY() {
        return phaseY;
    }
}
