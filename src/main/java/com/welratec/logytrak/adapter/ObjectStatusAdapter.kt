/*
 * Binds each ObjectStatusItem into one row of lay_object_status, showing a vehicle image chosen by
 * object type and status, ignition, power and GPS port icons, text fields, and colours chosen from
 * the trip status and the object status. Tapping the object name gathers transporter, IMEI, device
 * brand and device model into a list and passes it, with the object name, to
 * ReportBottomSheetDialog. getColor supplies the tint for the duration label by matching
 * objectStatus against the app's string resources.
 */
package com.welratec.logytrak.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.commons.ReportBottomSheetDialog
import com.welratec.logytrak.model.ObjectStatusInfoItem
import com.welratec.logytrak.model.ObjectStatusItem
import com.welratec.logytrak.utility.ImageHelper

/**
 * BaseRecyclerAdapter calls the two overrides here: one for the row layout and one for binding
 * each item.
 */
class ObjectStatusAdapter() : BaseRecyclerAdapter<ObjectStatusItem>() {
    override fun getContentLayoutResId(): Int {
        return R.layout.lay_object_status
    }

    /**
     * Every view is looked up again on each bind, and every field is set on every bind, so a
     * recycled row never keeps the previous item's image, text or colour.
     */
    override fun populateItem(itemView: View, item: ObjectStatusItem, position: Int) {
        itemView.findViewById<ImageView>(R.id.ivObject).apply {
            // getMapVehicleImage returns a drawable resource id, which ContextCompat.getDrawable
            // turns into the Drawable shown.
            setImageDrawable(
                ImageHelper.getMapVehicleImage(
                    this@ObjectStatusAdapter.context,
                    item.objectType,
                    item.objectStatus
                ).let { ContextCompat.getDrawable(this@ObjectStatusAdapter.context, it) })
        }
        itemView.findViewById<TextView>(R.id.tvStatusDuration).apply {
            text = item.duration
        }
        itemView.findViewById<TextView>(R.id.tvObjectName).apply {
            text = item.objectName
        }
        itemView.findViewById<TextView>(R.id.tvDate).apply {
            text = item.lastDataUpdateTime
        }
        itemView.findViewById<ImageView>(R.id.ivIgn).apply {
            // The port name key tells getPortImage which icon set to use, and the item's value
            // picks the state within it.
            setImageDrawable(ImageHelper.getPortImage(this@ObjectStatusAdapter.context, "ignition", item.ign ))
        }
        itemView.findViewById<ImageView>(R.id.ivPower).apply {
            setImageDrawable(ImageHelper.getPortImage(this@ObjectStatusAdapter.context, "power", item.power ))
        }
        itemView.findViewById<ImageView>(R.id.ivGps).apply {
            setImageDrawable(ImageHelper.getPortImage(this@ObjectStatusAdapter.context, "gps", item.gps ))
        }
        itemView.findViewById<TextView>(R.id.tvStatus).apply {
            text = item.tripStatus
        }

        when {
            // The match ignores case, so "ON" and "on" both give colorRunning and "Off" gives
            // colorStop; any other value, empty included, falls to colorObjectStatusDate, so the
            // colour is always reset.
            item.tripStatus.equals("on", true) -> {
                itemView.findViewById<TextView>(R.id.tvStatus).apply {
                    setTextColor(ContextCompat.getColor(this@ObjectStatusAdapter.context, R.color.colorRunning))
                }
            }

            item.tripStatus.equals("off", true) -> {
                itemView.findViewById<TextView>(R.id.tvStatus).apply {
                    setTextColor(ContextCompat.getColor(this@ObjectStatusAdapter.context, R.color.colorStop))
                }
            }

            else -> {
                itemView.findViewById<TextView>(R.id.tvStatus).apply {
                    setTextColor(ContextCompat.getColor(this@ObjectStatusAdapter.context, R.color.colorObjectStatusDate))
                }
            }
        }

        // For example, an objectStatus equal to the running label resolves to R.color.running, and
        // an unmatched status tints the background black.
        itemView.findViewById<TextView>(R.id.tvStatusDuration).apply {
            backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@ObjectStatusAdapter.context,
                        getColor(item.objectStatus)
                    )
                )
        }

        // The listener captures this bind's item, and binding the row again replaces it, so a tap
        // always uses the item currently shown.
        itemView.findViewById<TextView>(R.id.tvObjectName)
            .setOnClickListener {
                // The order of the adds fixes the row order passed to the dialog: transporter,
                // IMEI number, device brand, then device model.
                val showInfoList = ArrayList<ObjectStatusInfoItem>()
                showInfoList.add(
                    ObjectStatusInfoItem(
                        context.getString(R.string.transporter),
                        item.transporter,
                        R.drawable.ic_info_transporter
                    )
                )
                showInfoList.add(
                    ObjectStatusInfoItem(
                        context.getString(R.string.imei_number),
                        item.imeiNumber,
                        R.drawable.ic_imei
                    )
                )
                showInfoList.add(
                    ObjectStatusInfoItem(
                        context.getString(R.string.device_brand),
                        item.deviceBrand,
                        R.drawable.ic_branch
                    )
                )
                showInfoList.add(
                    ObjectStatusInfoItem(
                        context.getString(R.string.device_model),
                        item.deviceModel,
                        R.drawable.ic_device
                    )
                )
                // The dialog receives the adapter's context, the object name and the four-entry
                // list built above.
                ReportBottomSheetDialog(
                    context,
                    item.objectName,
                    showInfoList
                )
            }

    }
    // Maps a status label to its colour resource
    fun getColor(status: String): Int {
        // The checks run top to bottom and the first case-insensitive match wins. They compare
        // against the current locale's string resources, so the status text must equal a localised
        // label. For example, "IDLE" matches an "idle" label and gives R.color.idle, while an
        // unknown value gives R.color.black.
        return when {
            status.equals(context.getString(R.string.running), true) -> R.color.running
            status.equals(context.getString(R.string.stop), true) -> R.color.stop
            status.equals(context.getString(R.string.idle), true) -> R.color.idle
            status.equals(context.getString(R.string.inactive), true) -> R.color.inactive
            status.equals(context.getString(R.string.nodata), true) -> R.color.nodata
            else -> R.color.black
        }
    }
}
