/*
 * Shows an object's status as rows of label, value and icon, drawing a divider below every row
 * except the last.
 */
package com.welratec.logytrak.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.ObjectStatusInfoItem

class ObjectInfoReportAdapter : BaseRecyclerAdapter<ObjectStatusInfoItem>() {
    override fun getContentLayoutResId(): Int {
        return R.layout.lay_object_status_info_item
    }

    override fun populateItem(itemView: View, item: ObjectStatusInfoItem, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvLabel).text = item.label
        itemView.findViewById<AppCompatTextView>(R.id.tvValue).text = item.value
        itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(item.icon)
        // INVISIBLE rather than GONE keeps the divider's space, so the last row stays the same
        // height as the others.
        itemView.findViewById<View>(R.id.viewBottomDivider).visibility =
            if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
    }
}
