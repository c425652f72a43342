/*
 * Shows live-tracking filter options as labels whose background shape is tinted with each option's
 * own colour string.
 */
package com.welratec.logytrak.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.LiveTrackingFilterOptionItem

class LiveTrackingFilterOptionAdapter : BaseRecyclerAdapter<LiveTrackingFilterOptionItem>() {
    override fun getContentLayoutResId(): Int {
        return R.layout.lay_live_tracking_filter_option
    }

    override fun populateItem(itemView: View, item: LiveTrackingFilterOptionItem, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvFilterName).text = item.filterOption
        // mutate() gives this view its own drawable state, so tinting one row doesn't recolour
        // other views that share the resource. The cast needs the background to be a
        // GradientDrawable, and parseColor throws on a colour string it can't parse.
        val drawable =
            itemView.findViewById<AppCompatTextView>(R.id.tvFilterName).background.mutate() as GradientDrawable
        drawable.setColor(Color.parseColor(item.filterOptionBackgroundColor))
    }
}
