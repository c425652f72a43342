/*
 * Reports every scroll of a HorizontalScrollView to one listener, which receives the view itself,
 * the new offsets and the old ones. Nothing is reported until a listener is set, and setting
 * another replaces the first.
 */
package com.welratec.report.overview.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import com.welratec.report.overview.interfaces.ScrollChangeListener

/**
 * HorizontalScrollView that reports every scroll change to its listener.
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private var scrollChangeListener: ScrollChangeListener? = null

    fun setScrollChangeListener(scrollChangeListener: ScrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The base class handles the scroll first, so the listener sees the offsets already
        // applied.
        scrollChangeListener?.onScrollChanged(this, l, t, oldl, oldt)
    }
}
