/*
 * Fills one row of a trip detail list: durations with an hour suffix, distance with its unit,
 * invoice, product, driver, vehicle, transporter, trip state, and separate start and end dates and
 * times. The preference store is fetched for each row, so the times follow the user's current
 * time-format setting. The context comes from BaseRecyclerAdapter. The layout named by
 * getContentLayoutResId must contain every id looked up here.
 */
package com.welratec.logytrak.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.TripDetailData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.Utility

import java.util.Locale

class TripDetailAdapter: BaseRecyclerAdapter<TripDetailData>() {

    private lateinit var helper: PreferenceImpl
    override fun populateItem(itemView: View, item: TripDetailData, position: Int) {
        helper = DataManager.getInstance(context).preference as PreferenceImpl
       itemView.findViewById<AppCompatTextView>(R.id.tvDelay).text = item.delay.toString() + " "+context.getString(R.string.hr)
        itemView.findViewById<AppCompatTextView>(R.id.tvRunningDuration).text = item.runningDuration.toString() + " "+context.getString(R.string.hr)
        itemView.findViewById<AppCompatTextView>(R.id.tvViolation).text = item.violation
        itemView.findViewById<AppCompatTextView>(R.id.tvStop).text = item.stopDuration.toString() + " "+context.getString(R.string.hr)
        itemView.findViewById<AppCompatTextView>(R.id.tvDistance).text = item.distance.toString() +" "+item.distanceUnit
        itemView.findViewById<AppCompatTextView>(R.id.tvInvoice).text = item.invoiceNo
        itemView.findViewById<AppCompatTextView>(R.id.tvProductName).text = item.productName
        itemView.findViewById<AppCompatTextView>(R.id.tvDriverName).text = item.driverName
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleNoItem).text = item.vehicleNo
        // Trip type 0 reads as auto completed and 2 as force completed. Every other value, whether
        // 1 or an unknown code, is shown as running.
        itemView.findViewById<AppCompatTextView>(R.id.tvTripType).text = when(item.tripType){
            0-> context.getString(R.string.auto_completed)
            2-> context.getString(R.string.force_completed)
            else-> context.getString(R.string.running)
        }
        itemView.findViewById<AppCompatTextView>(R.id.tvTransporterName).text = item.transportername
        // Each timestamp is formatted twice: once as a fixed day-month-year date, and once as a
        // time in the user's chosen pattern.
        itemView.findViewById<AppCompatTextView>(R.id.tvStartDate).text = DateUtility.getFormatDate("dd MMM yyyy",item.startDateTime)
        // Lowercasing with the default locale turns a marker such as PM into pm when the user's
        // pattern includes one.
        itemView.findViewById<AppCompatTextView>(R.id.tvStartTime).text = DateUtility.getFormatDate(Utility.getUserTimeFormat(helper.getString("timeFormat")),item.startDateTime).lowercase(Locale.getDefault())
        itemView.findViewById<AppCompatTextView>(R.id.tvEndDate).text = DateUtility.getFormatDate("dd MMM yyyy",item.endDateTime)
        itemView.findViewById<AppCompatTextView>(R.id.tvEndTime).text = DateUtility.getFormatDate(Utility.getUserTimeFormat(helper.getString("timeFormat")),item.endDateTime).lowercase(Locale.getDefault())
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_trip_detail_item
    }
}
