/*
 * Shows a vehicle's trip events in a tooltip as a vertical timeline, each row with a location and
 * a formatted time. addAll installs the event list and redraws. Each bind picks the flag and line
 * style by whether the row is the last one, and formats the time with the user's time-format
 * preference, fetched through DataManager. addAll must run before the list is measured, since the
 * list is lateinit.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.welratec.logytrak.R
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.ToolTipDataItem
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.Utility

class ToolTipVehicleTimeLineAdapter(private val context:Context):RecyclerView.Adapter<ToolTipVehicleTimeLineAdapter.ViewHolder>() {
    private lateinit var helper: PreferenceImpl

    private lateinit var list:ArrayList<ToolTipDataItem.TooltipTimeline>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.lay_tooltip_vehicle_timeline, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Fetches the preference store on every bind, so a change to the stored time format shows
        // up as soon as rows are rebound.
        helper = DataManager.getInstance(context).preference as PreferenceImpl
        // The last row closes the timeline. With three events, rows 0 and 1 get the start flag, a
        // visible connecting line and white text, while row 2 gets the end flag, no line below it
        // and red text.
        if (position==itemCount-1){
            holder.ivEvent.setImageResource(R.drawable.ic_tooltip_end_flag)
            holder.viewLine.visibility=View.GONE
            holder.tvEventDateAndTime.setTextColor(Color.parseColor("#ef3a37"))
        }else{
            holder.ivEvent.setImageResource(R.drawable.ic_tooltip_start_flag)
            holder.viewLine.visibility=View.VISIBLE
            holder.tvEventDateAndTime.setTextColor(Color.parseColor("#ffffff"))
        }
        holder.tvEventAddress.text = list[position].eventLocation
        // Date and time share one pattern: a fixed day-month-year part, a spaced bar, then the
        // pattern Utility derives from the stored timeFormat value.
        holder.tvEventDateAndTime.text = DateUtility.getFormatDate("dd MMM yyyy  |  " + Utility.getUserTimeFormat(helper.getString("timeFormat")), list[position].eventTime)
    }
   fun addAll(list:ArrayList<ToolTipDataItem.TooltipTimeline>){
       this.list=list
       notifyDataSetChanged()
   }
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
      var ivEvent: AppCompatImageView = itemView.findViewById(R.id.ivEvent)
      var viewLine:View = itemView.findViewById(R.id.viewLine)
      var tvEventDateAndTime:AppCompatTextView = itemView.findViewById(R.id.tvEventDateAndTime)
      var tvEventAddress:AppCompatTextView = itemView.findViewById(R.id.tvEventAddress)
    }
}
