/*
 * Binds VehicleTripData to a lay_vehicle_trip_summary_row, one row per vehicle. Each row shows its
 * trip count, vehicle number, distance with its unit, running and delay hours, stop count and
 * violations.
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
import com.welratec.logytrak.model.VehicleTripData

class VehicleTripSummaryAdapter : BaseRecyclerAdapter<VehicleTripData>() {
    override fun getContentLayoutResId(): Int {
        return R.layout.lay_vehicle_trip_summary_row
    }

    override fun populateItem(itemView: View, item: VehicleTripData, position: Int) {

        // trips and stops are numbers, so they are converted with toString before being set as
        // text.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTrip).text =
            item.trips.toString()
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleName).text =
            item.vehicleNumber
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDistance).text =
            "${item.distance} ${item.distanceUnit}"
        // Running and delay hours are shown as the raw value, a space and the localized hour word
        // from R.string.hr.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripRunning).text =
            "${item.running} ${context.getString(R.string.hr)}"
        itemView.findViewById<AppCompatTextView>(R.id.tvNumStop).text =
            item.stops.toString()
        itemView.findViewById<AppCompatTextView>(R.id.tvDelay).text =
            "${item.delay} ${context.getString(R.string.hr)}"
        // Violations get a localized suffix from R.string.violation, so 3 violations reads as "3"
        // followed by that word.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripViolation).text =
            "${item.violation} ${context.getString(R.string.violation)}"

        val string = SpannableStringBuilder(item.vehicleNumber)
        string.setSpan(
            ForegroundColorSpan(Color.RED), 0, 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}
