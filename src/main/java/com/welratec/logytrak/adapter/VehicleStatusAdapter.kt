/*
 * Binds LiveTrackingData to a lay_vehicle_status row. Location, received date and time, duration
 * and vehicle number are copied as they are. The vehicleStatusAt code is turned into both a text
 * label through Utility.getVehicleStatusAt and an icon resource through
 * ImageHelper.getVehicleStatusIcon.
 */
package com.welratec.logytrak.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.utility.ImageHelper
import com.welratec.logytrak.utility.Utility

class VehicleStatusAdapter : BaseRecyclerAdapter<LiveTrackingData>() {

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_vehicle_status
    }

    override fun populateItem(itemView: View, item: LiveTrackingData, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvLocation).text = item.location
        itemView.findViewById<AppCompatTextView>(R.id.tvDate).text = item.receivedDate
        itemView.findViewById<AppCompatTextView>(R.id.tvTime).text = item.receivedTime
        itemView.findViewById<AppCompatTextView>(R.id.tvDuration).text = item.duration
        // The same vehicleStatusAt value drives both this label and the ivStatus icon below, so
        // the text and the picture of a row always come from one status code.
        itemView.findViewById<AppCompatTextView>(R.id.tvAtStatus).text =
            Utility.getVehicleStatusAt(context, item.vehicleStatusAt)
        itemView.findViewById<AppCompatTextView>(R.id.tvVehicleNo).text =
            item.vehicleNumber
        // getVehicleStatusIcon returns a drawable resource id, which setImageResource loads
        // directly into the image view.
        itemView.findViewById<AppCompatImageView>(R.id.ivStatus)
            .setImageResource(
                ImageHelper.getVehicleStatusIcon(
                    item.vehicleStatusAt
                )
            )
    }
}
