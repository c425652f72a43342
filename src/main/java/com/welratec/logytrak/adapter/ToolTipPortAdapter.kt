/*
 * Shows the ports of a tooltip as a list, one row per port with a status image and a localized
 * port name. A caller passes the list to addAll, which redraws every row. onBindViewHolder then
 * reads the port name and status from that list to pick the icon and label. addAll must run before
 * the RecyclerView asks for the item count, because the list is lateinit.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.welratec.logytrak.R
import com.welratec.logytrak.model.ToolTipDataItem
import com.welratec.logytrak.utility.ImageHelper
import com.welratec.logytrak.utility.Utility

class ToolTipPortAdapter(private val context: Context) : RecyclerView.Adapter<ToolTipPortAdapter.ViewHolder>() {
    private lateinit var portList: ArrayList<ToolTipDataItem.PortInfo>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.lay_tooltip_port, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return portList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.ivPort.setImageDrawable(ImageHelper.getPortImage(context, portList[position].portName, portList[position].portStatus))
        holder.tvPortName.text = Utility.getLangPortName(context,portList[position].portName)
    }

    /**
     * Keeps the caller's list reference rather than a copy, so changes the caller makes to it
     * later reach the screen only after another notify call.
     */
    fun addAll(portList: ArrayList<ToolTipDataItem.PortInfo>) {
        this.portList = portList
        notifyDataSetChanged()
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var ivPort: ImageView = itemView.findViewById(R.id.ivPort)
        var tvPortName: AppCompatTextView = itemView.findViewById(R.id.tvPortName)

    }
}
