/*
 * Fills one row of a transporter summary list with the transporter's name, vehicle and trip
 * counts, distance, running hours and violation count. The context comes from BaseRecyclerAdapter.
 * populateItem finds each view by id, so the layout named by getContentLayoutResId must contain
 * every id used here.
 */
package com.welratec.logytrak.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.TransporterSummaryData

class TransportSummaryAdapter: BaseRecyclerAdapter<TransporterSummaryData>() {
    override fun populateItem(itemView: View, item: TransporterSummaryData, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvTransporterName).text = item.transporterName
        itemView.findViewById<AppCompatTextView>(R.id.tvTransportersTotalVehicle).text = item.totalVehicle.toString()
        itemView.findViewById<AppCompatTextView>(R.id.tvTransportersTotalTrip).text = item.totalTrips.toString()
        // Distance is shown with the unit sent on the item, while running time on the next line
        // always gets the localized hour suffix.
        itemView.findViewById<AppCompatTextView>(R.id.tvDistance).text = item.distance.toString()+ " "+ item.distanceUnit
        itemView.findViewById<AppCompatTextView>(R.id.tvRunning).text = item.running.toString()+ " "+context.getString(R.string.hr)
        itemView.findViewById<AppCompatTextView>(R.id.tvViolation).text = item.violation.toString()
        val text = SpannableStringBuilder(item.transporterName, 0, item.transporterName.length)
        text.setSpan(ForegroundColorSpan(Color.RED), 0, minOf(2, text.length), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_transporter_summary_row
    }

}
