// Stand-in for AVLoadingIndicatorView (com.wang.avi): a loading indicator, three dots pulsing in
// turn while it is visible. show() makes it visible, hide() makes it gone. The animation runs
// from the draw pass, so it only advances while the view is drawn.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final long CYCLE_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(0xff02a8ea);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = w / 3f;
        float maxRadius = Math.min(gap, h) / 2f * 0.8f;
        float phase = (SystemClock.uptimeMillis() % CYCLE_MS) / (float) CYCLE_MS;
        for (int i = 0; i < 3; i++) {
            double t = (phase - i / 3.0 + 1.0) % 1.0;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * t));
            canvas.drawCircle(getPaddingLeft() + gap * (i + 0.5f), getPaddingTop() + h / 2f, maxRadius * scale, paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
