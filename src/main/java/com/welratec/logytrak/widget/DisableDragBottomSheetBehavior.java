/*
 * A BottomSheetBehavior that turns dragging off as soon as it is built. Both constructors, the
 * no-argument one and the one a layout uses when it inflates the behavior from attributes, call
 * setDraggable(false) after the superclass set-up. The static from method looks the behavior up on
 * the view's CoordinatorLayout parameters and casts it.
 */
package com.welratec.logytrak.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet the user cannot drag: it opens and closes only when the code sets its state.
 */
public class DisableDragBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public DisableDragBottomSheetBehavior() {
        super();
        setDraggable(false);
    }

    public DisableDragBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDraggable(false);
    }

    /**
     * The behavior the layout gave this view with app:layout_behavior.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> DisableDragBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a CoordinatorLayout child carries a behavior, so any other view fails here.
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof DisableDragBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with DisableDragBottomSheetBehavior");
        }
        // The cast to V is unchecked; the instanceof test above guarantees only the class.
        return (DisableDragBottomSheetBehavior<V>) behavior;
    }
}
