package com.welratec.report.overview.interfaces

import android.view.View

/**
 * Told the new and old scroll position of [view] each time it scrolls.
 */
interface ScrollChangeListener {
    fun onScrollChanged(view: View, x: Int, y: Int, oldx: Int, oldy: Int)
}
