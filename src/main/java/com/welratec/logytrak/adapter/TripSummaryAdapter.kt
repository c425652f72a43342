/*
 * Binds each TripSummaryData to a lay_trip_summary row. The trip count, start and end locations,
 * violation, delay, running time, distance and a trip-type label are written into the row's text
 * views. Delay and running time get the localized hour suffix from R.string.hr. The distance is
 * joined with its own unit, and the numeric trip type is turned into a string resource by
 * tripType.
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
import com.welratec.logytrak.model.TripSummaryData

class TripSummaryAdapter : BaseRecyclerAdapter<TripSummaryData>() {
    override fun populateItem(itemView: View, item: TripSummaryData, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvTripCount).text =
            item.noOfTrip.toString()

        itemView.findViewById<AppCompatTextView>(R.id.tvStartLocation).text =
            item.startLocation

        itemView.findViewById<AppCompatTextView>(R.id.tvEndLocation).text =
            item.endLocation

        // Delay is shown as the raw value, a space and the hour suffix, so a delay of 2 reads as
        // "2" followed by the localized hour word; running time below is built the same way.
        itemView.findViewById<AppCompatTextView>(R.id.tvDelayCount).text =
            "${item.delay} ${context.getString(R.string.hr)}"

        itemView.findViewById<AppCompatTextView>(R.id.tvRunningCount).text =
            "${item.runningDuration} ${context.getString(R.string.hr)}"

        itemView.findViewById<AppCompatTextView>(R.id.tvViolationCount).text =
            item.violation

        itemView.findViewById<AppCompatTextView>(R.id.tvDistanceCount).text =
            "${item.distance} ${item.distanceUnit}"

        // The label depends only on item.tripType; the mapping lives in tripType.
        itemView.findViewById<AppCompatTextView>(R.id.tvTripType).text =
            tripType(item.tripType)

        val string = SpannableStringBuilder(item.startLocation)
        string.setSpan(
            ForegroundColorSpan(Color.RED), 0, minOf(2, string.length),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Only 1 and 2 have their own labels (geofence trip and invoice); every other value, including
     * 0 or negatives, falls to the all-trips label.
     */
    private fun tripType(type: Int): String {
        return when (type) {
            1 -> context.resources.getString(R.string.geofence_trip)
            2 -> context.resources.getString(R.string.invoice)
            else -> context.resources.getString(R.string.all_trip)
        }
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_trip_summary
    }
}
