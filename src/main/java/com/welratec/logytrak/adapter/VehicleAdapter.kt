/*
 * Shows LiveTrackingData rows that display only the vehicle number. It registers a filter consumer
 * with the base adapter so a search query is matched against that number.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.LiveTrackingData

class VehicleAdapter(val mContext: Context) :
    BaseRecyclerAdapter<LiveTrackingData>() {

    init {
        // apply supplies the text to test, and appliedFilter does a case-insensitive substring
        // match on it, so the query "ab" matches the vehicle number "MH12AB34".
        setFilterConsumer(object : FilterConsumer<LiveTrackingData> {
            override fun apply(item: LiveTrackingData): String {
                return item.vehicleNumber
            }

            override fun appliedFilter(model: LiveTrackingData, query: CharSequence): Boolean {
                return apply(model).contains(query, true)
            }
        })
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.item_search_livetracking
    }

    override fun populateItem(itemView: View, item: LiveTrackingData, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_object_name).text = item.vehicleNumber
    }

}
