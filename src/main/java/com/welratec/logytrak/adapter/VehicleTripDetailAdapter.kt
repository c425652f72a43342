/*
 * Binds VehicleTripDetailData to a lay_vehicle_trip_detail_row. Each row shows a row counter, the
 * invoice number and a completion label. It also shows from and to addresses with their SAP codes
 * and timestamps, plus distance, running and delay hours, stops and violations. Both timestamps
 * are formatted with a fixed date pattern followed by the user's stored time format. That format
 * is read from the preference store obtained through DataManager.
 */
package com.welratec.logytrak.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.VehicleTripDetailData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.Utility

class VehicleTripDetailAdapter : BaseRecyclerAdapter<VehicleTripDetailData>() {
    /**
     * Assigned at the start of every populateItem call, before the date formatting reads it;
     * touching it before the first bind would throw UninitializedPropertyAccessException.
     */
    private lateinit var helper: PreferenceImpl

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_vehicle_trip_detail_row
    }

    override fun populateItem(itemView: View, item: VehicleTripDetailData, position: Int) {
        helper = DataManager.getInstance(context).preference as PreferenceImpl
        // position is zero-based, so the first row shows 1 and the tenth shows 10.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripCounter)
            .text = (position + 1).toString()
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailInvoice)
            .text = item.vehicleInvoiceNum
        // A vehicleStatus of 0 reads as auto completed and 2 as force completed; any other value,
        // including 1, is labelled running.
        itemView.findViewById<AppCompatTextView>(R.id.tvTripType)
            .text = when (item.vehicleStatus) {
            0 -> {
                context.getString(R.string.auto_completed)
            }
            2 -> {
                context.getString(R.string.force_completed)
            }
            else -> {
                context.getString(R.string.running)
            }
        }
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailFromAddress)
            .text = item.fromAddress
        itemView.findViewById<AppCompatTextView>(R.id.tvStartSapCode)
            .text = item.startSapCode
        // The pattern is "dd MMM yyyy " followed by whatever Utility.getUserTimeFormat returns for
        // the stored "timeFormat" preference, and the same pattern is reused for the to timestamp
        // so both columns match.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailFromDateTime)
            .text = DateUtility.getFormatDate(
            "dd MMM yyyy " + Utility.getUserTimeFormat(
                helper.getString(
                    "timeFormat"
                )
            ), item.fromDateTime
        )
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailToAddress)
            .text = item.toAddress
        itemView.findViewById<AppCompatTextView>(R.id.tvEndSapCode)
            .text = item.endSapCode
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailToDateTime)
            .text = DateUtility.getFormatDate(
            "dd MMM yyyy " + Utility.getUserTimeFormat(
                helper.getString(
                    "timeFormat"
                )
            ), item.toDateTime
        )
        // Distance carries its own unit from the item, while running and delay below use the
        // localized hour suffix.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailDistance)
            .text = "${item.distance} ${item.distanceUnit}"
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailRunning)
            .text = "${item.running} ${context.getString(R.string.hr)}"
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailDelay)
            .text = "${item.delay} ${context.getString(R.string.hr)}"
        // Stops and violations are numeric and need toString before being set as text.
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailNumStop)
            .text = item.stops.toString()
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailViolation)
            .text = item.violation.toString()

    }
}
