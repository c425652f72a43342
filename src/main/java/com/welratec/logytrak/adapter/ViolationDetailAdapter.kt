/*
 * Binds a list of ViolationDetailItem records into cards of the lay_violation_detail layout for a
 * RecyclerView, and uses a fixed violationId to pick which optional rows each card shows.
 * onCreateViewHolder inflates a card, and VHolder looks up its child views once. onBindViewHolder
 * fills the common text fields, then hides or reveals rows and sets their text according to
 * violationId. addData swaps the whole backing list and asks the RecyclerView to rebind every
 * card.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.R
import com.welratec.logytrak.model.ViolationDetailItem
import com.welratec.logytrak.utility.ImageHelper
import java.util.ArrayList

/**
 * violationId is set at construction and never reassigned, so every recycled holder gets the same
 * visibility changes; no branch has to restore rows that another branch hid.
 */
class ViolationDetailAdapter(
    private val mContext: Context,
    private var arrayList: ArrayList<ViolationDetailItem>,
    private var violationId: Int
) : RecyclerView.Adapter<ViolationDetailAdapter.VHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while passing parent
     * still lets the layout's params resolve against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.lay_violation_detail, parent, false)
        return VHolder(view)
    }

    override fun onBindViewHolder(holder: VHolder, position: Int) {
        // position indexes arrayList directly and must stay below getItemCount(); addData keeps
        // the two in step by swapping the list and notifying together.
        val item = arrayList[position]
        holder.tvVehicleNo.text = item.vehicleNo
        holder.tvDate.text = item.date
        holder.tvTime.text = item.time
        holder.tvStartLocation.text = item.startLocation
        holder.tvEndLocation.text = item.endLocation
        holder.tvTransporter.text = item.transporterName
        holder.tvDriverName.text = item.driverName
        holder.tvMobile.text = item.contact
        holder.tvInvoice.text = item.invoiceNo
        // For example, maxSpeed 80 and speedUnit km/h give "80 km/h " followed by the R.string.max
        // text.
        holder.tvMaxSpeed.text = "${item.maxSpeed} ${item.speedUnit} ${mContext.getString(R.string.max)}"
        holder.tvDuration.text = "${item.duration} ${mContext.getString(R.string.hr)}"
        // Each violation type shows its own set of rows
        when (violationId) {
            -1 -> {
                // For -1 the start icon comes from ImageHelper.getStoppageFlag for the item's
                // flagType, and GONE removes the end location, max speed and duration rows so they
                // take no space.
                holder.ivStart.setImageBitmap(
                    ImageHelper.getStoppageFlag(
                        mContext,
                        item.flagType
                    )
                )
                holder.viewVertical.visibility = View.GONE
                holder.ivEnd.visibility = View.GONE
                holder.tvEndLocation.visibility = View.GONE
                holder.ivMaxSpeed.visibility = View.GONE
                holder.tvMaxSpeed.visibility = View.GONE
                holder.ivDuration.visibility = View.GONE
                holder.tvDuration.visibility = View.GONE
            }
            -2 -> {
                // -2 matches -1 for the start icon and the collapsed end and max speed rows, but
                // it keeps duration and also reveals the allocated duration row.
                holder.ivStart.setImageBitmap(
                    ImageHelper.getStoppageFlag(
                        mContext,
                        item.flagType
                    )
                )
                holder.viewVertical.visibility = View.GONE
                holder.ivEnd.visibility = View.GONE
                holder.tvEndLocation.visibility = View.GONE
                holder.ivMaxSpeed.visibility = View.GONE
                holder.tvMaxSpeed.visibility = View.GONE
                holder.ivAllocatedDuration.visibility = View.VISIBLE
                holder.tvAllocatedDuration.visibility = View.VISIBLE
                holder.tvAllocatedDuration.text =
                    "${item.allocatedDuration} ${mContext.getString(R.string.hr)}"
            }
            -5 -> {
                // -5 keeps start, end and duration, hides invoice and max speed, and reveals both
                // the allocated duration and distance rows.
                holder.ivInvoice.visibility = View.GONE
                holder.tvInvoice.visibility = View.GONE
                holder.ivMaxSpeed.visibility = View.GONE
                holder.tvMaxSpeed.visibility = View.GONE
                holder.ivAllocatedDuration.visibility = View.VISIBLE
                holder.tvAllocatedDuration.visibility = View.VISIBLE
                holder.tvAllocatedDuration.text =
                    "${item.allocatedDuration} ${mContext.getString(R.string.hr)}"

                holder.ivKilometer.visibility = View.VISIBLE
                holder.tvKilometer.visibility = View.VISIBLE
                // Distance joins value and unit, so 12.5 and km give "12.5 km".
                holder.tvKilometer.text = "${item.distance} ${item.distance_unit}"
            }
            -4 -> {
                // -4 only swaps the max speed row for the distance row and leaves all other rows
                // as laid out.
                holder.ivMaxSpeed.visibility = View.GONE
                holder.tvMaxSpeed.visibility = View.GONE
                holder.ivKilometer.visibility = View.VISIBLE
                holder.tvKilometer.visibility = View.VISIBLE
                holder.tvKilometer.text = "${item.distance} ${item.distance_unit}"
            }
            33, -3 -> {
                // 33 and -3 collapse the same rows, but only -3 sets the stoppage flag icon, so
                // for 33 ivStart is not set here.
                if (violationId == -3) {
                    holder.ivStart.setImageBitmap(
                        ImageHelper.getStoppageFlag(
                            mContext,
                            item.flagType
                        )
                    )
                }
                holder.viewVertical.visibility = View.GONE
                holder.ivEnd.visibility = View.GONE
                holder.tvEndLocation.visibility = View.GONE
                holder.ivMaxSpeed.visibility = View.GONE
                holder.tvMaxSpeed.visibility = View.GONE
            }
            // 34, 35 and 137 collapse the same rows as -1 but leave ivStart untouched. Any
            // violationId outside the listed cases skips every branch and keeps the layout's own
            // visibility.
            34, 35, 137 -> {
                holder.viewVertical.visibility = View.GONE
                holder.ivEnd.visibility = View.GONE
                holder.tvEndLocation.visibility = View.GONE
                holder.ivMaxSpeed.visibility = View.GONE
                holder.tvMaxSpeed.visibility = View.GONE
                holder.ivDuration.visibility = View.GONE
                holder.tvDuration.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = arrayList.size

    /**
     * The list reference is stored, not copied, so later changes the caller makes to items appear
     * on the next bind; notifyDataSetChanged rebinds every card because no per-item diff is
     * computed.
     */
    fun addData(items: ArrayList<ViolationDetailItem>){
        this.arrayList = items
        notifyDataSetChanged()
    }

    /**
     * Every child view is resolved once per holder so that binding only sets properties; each id
     * must exist in lay_violation_detail, because a null result fails on assignment to the
     * non-null property.
     */
    class VHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvVehicleNo:AppCompatTextView = view.findViewById(R.id.tvVehicleNo)
        var tvDate:AppCompatTextView = view.findViewById(R.id.tvDate)
        var tvTime:AppCompatTextView = view.findViewById(R.id.tvTime)
        var ivStart:AppCompatImageView = view.findViewById(R.id.ivStart)
        var tvStartLocation:AppCompatTextView = view.findViewById(R.id.tvStartLocation)
        var viewVertical:View = view.findViewById(R.id.viewVertical)
        var ivEnd:AppCompatImageView = view.findViewById(R.id.ivEnd)
        var tvEndLocation:AppCompatTextView = view.findViewById(R.id.tvEndLocation)
        var tvTransporter:AppCompatTextView = view.findViewById(R.id.tvTransporter)
        var tvDriverName:AppCompatTextView = view.findViewById(R.id.tvDriverName)
        var tvMobile:AppCompatTextView = view.findViewById(R.id.tvMobile)
        var ivInvoice:AppCompatImageView = view.findViewById(R.id.ivInvoice)
        var tvInvoice:AppCompatTextView = view.findViewById(R.id.tvInvoice)
        var ivMaxSpeed:AppCompatImageView = view.findViewById(R.id.ivMaxSpeed)
        var tvMaxSpeed:AppCompatTextView = view.findViewById(R.id.tvMaxSpeed)
        var ivDuration:AppCompatImageView = view.findViewById(R.id.ivDuration)
        var tvDuration:AppCompatTextView = view.findViewById(R.id.tvDuration)
        var ivAllocatedDuration:AppCompatImageView = view.findViewById(R.id.ivAllocatedDuration)
        var tvAllocatedDuration:AppCompatTextView = view.findViewById(R.id.tvAllocatedDuration)
        var ivKilometer:AppCompatImageView = view.findViewById(R.id.ivKilometer)
        var tvKilometer:AppCompatTextView = view.findViewById(R.id.tvKilometer)
    }
}
