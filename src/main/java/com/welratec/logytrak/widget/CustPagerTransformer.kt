package com.welratec.logytrak.widget

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * Shows the pager pages as cards: the centred card is full size and raised, its neighbours are
 * shrunk and flat.
 */
class CustPagerTransformer(context: Context) : ViewPager.PageTransformer {
    private val maxElevation = 4 * context.resources.displayMetrics.density

    override fun transformPage(page: View, position: Float) {
        // 0 for the centred card, 1 for a card a whole page away or further.
        val offset = min(abs(position), 1f)
        val scale = 1f - SCALE_GAP * offset
        page.scaleX = scale
        page.scaleY = scale
        page.elevation = maxElevation * (1f - offset)
    }

    companion object {
        private const val SCALE_GAP = 0.1f
    }
}
