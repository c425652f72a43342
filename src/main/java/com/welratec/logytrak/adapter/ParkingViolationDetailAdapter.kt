/*
 * Shows ParkingObjectDetail records in a RecyclerView, one row per record with only its objectName
 * filled in. addData swaps in a new list and calls notifyDataSetChanged, so RecyclerView rebinds
 * every row, and each bind reads the current list by position.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.R
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail

class ParkingViolationDetailAdapter(private val context: Context) :
    RecyclerView.Adapter<ParkingViolationDetailAdapter.ViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until addData is called.
     */
    private var alData = ArrayList<ParkingObjectDetail>()

    // Inflating recycle view item layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.lay_parking_violation_object_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return alData.size
    }

    // Called each time when binding the view
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        //Binding the data
        viewHolder.bindView(position)

    }

    fun addData(alData: ArrayList<ParkingObjectDetail>) {
        // Keeps the caller's list reference rather than a copy, so later edits to that list appear
        // only after another notify call.
        this.alData = alData
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {
            val item = alData[position]

            with(itemView) {
                findViewById<AppCompatTextView>(R.id.tvObjectNo).text = item.objectName
            }
        }
    }
}
