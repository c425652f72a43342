/*
 * Shows a searchable list of parking objects in a RecyclerView, with a park switch per row and a
 * blinking background for objects whose ids are in alIds. addData stores the list, moves the
 * listed ids to the top, then runs MyFilter with the caller's search text. The filter narrows
 * alSearch into alData by object number or location, then redraws the list. ViewHolder binds one
 * row from alData, reads saved parking ids from the preference helper, and reports row taps and
 * switch changes through ClickIntegration, drawing matched text red and bold. addData must run
 * before any filter or bind, since alSearch and alIds are lateinit.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Filter
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welratec.logytrak.R
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.ParkingObjectData
import com.welratec.logytrak.utility.ImageHelper

import kotlinx.android.synthetic.main.lay_parking_object_item.view.*

import java.util.ArrayList
import java.util.Locale

class ParkingAdapter(
    private val context: Context, val clickIntegration: ClickIntegration
) : RecyclerView.Adapter<ParkingAdapter.ViewHolder>() {

    /**
     * Preference store read on every bind to decide whether a row's switch starts checked.
     */
    private var helper: PreferenceImpl
    /**
     * Rows currently shown; each filter result replaces it, and getItemCount and bindView read it.
     */
    private var alData = ArrayList<ParkingObjectData>()
    /**
     * Full list the filter searches; addData sets it to the same list object as alData, so the
     * in-place sort reorders both.
     */
    private lateinit var alSearch: ArrayList<ParkingObjectData>
    /**
     * Ids of objects that get the switch and the blinking background; bindView removes an id when
     * its switch is turned off, which changes the list the caller passed in.
     */
    lateinit var alIds: ArrayList<Int>
    /**
     * Last filter constraint, kept so bindView can highlight the matched text.
     */
    private var searchingText: String = ""

    init {
        helper = DataManager.getInstance(context).preference as PreferenceImpl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.lay_parking_object_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return alData.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bindView(position)
    }

    /**
     * Each call returns a new MyFilter; Filter runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    fun getFilter(): Filter {
        return MyFilter()
    }

    inner class MyFilter() : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Stored before filtering so rows bound afterwards highlight the same text.
            searchingText = constraint.toString()
            val results = FilterResults()
            var filterList = arrayListOf<ParkingObjectData>()
            // Starts as a copy of the full list, which is the result when the constraint is empty.
            filterList.addAll(alSearch)
            if (constraint!!.isNotEmpty()) {
                filterList.clear()
                val filterPattern = constraint.toString().lowercase(Locale.getDefault())

                // Case-insensitive substring match on either field; for example "ab" keeps an
                // object numbered "XAB12" or one whose location contains "Abbey".
                for (i in 0 until alSearch.size) {
                    if (alSearch[i].objectNumber.lowercase(Locale.getDefault()).contains(filterPattern) || alSearch[i].location.lowercase(Locale.getDefault())
                            .contains(filterPattern)
                    ) {
                        filterList.add(alSearch[i])
                    }
                }
            }
            results.count = filterList.size
            results.values = filterList
            return results
        }

        override fun publishResults(
            constraint: CharSequence?,
            results: FilterResults?,
        ) {
            // Swaps in the filtered list as a whole and redraws every row.
            alData = results?.values as ArrayList<ParkingObjectData>
            notifyDataSetChanged()
        }
    }

    fun addData(al: ArrayList<ParkingObjectData>, alIds: ArrayList<Int>, searchingText: String) {
        alData = al
        this.alIds = alIds
        // Not a copy: the search source and the shown list are one object until the first filter
        // result replaces alData.
        alSearch = alData
        // Objects listed in alIds are moved to the top
        al.sortWith { first, second ->
            when {
                // Objects in alIds sort before the others. Pairs where both or neither are listed
                // compare as 0 and keep their order, because the sort is stable.
                alIds.contains(first.objectId) -> if (alIds.contains(second.objectId)) 0 else -1
                alIds.contains(second.objectId) -> 1
                else -> 0
            }
        }
        // Reapplies the search text so the new data is filtered; the redraw below happens at once,
        // before the filter's result arrives.
        getFilter().filter(searchingText)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(position: Int) {
            val data = alData[position]

            itemView.tvObjectNo.text = data.objectNumber
            itemView.tvAddress.text = data.location
            itemView.ivObject.setImageDrawable(
                ContextCompat.getDrawable(
                    context, ImageHelper.getMapVehicleImage(
                        context, data.objectType, data.objectStatus
                    )
                )
            )

            // Detaches the previous listener so setting isChecked while rebinding a recycled view
            // does not report a change for the row it showed before.
            itemView.swPark.setOnCheckedChangeListener(null)

            val blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink)

            // The switch appears for stopped objects and for any object in alIds; its checked
            // state comes from the saved parking ids, compared with objectId as text.
            if (data.objectStatus.equals("stop", ignoreCase = true) || alIds.contains(data.objectId)) {
                itemView.swPark.isEnabled = true
                itemView.swPark.isChecked = helper.getParkingObjectId().contains(data.objectId.toString())
                itemView.swPark.visibility = View.VISIBLE
            } else {
                itemView.swPark.isEnabled = false
                itemView.swPark.isChecked = false
                itemView.swPark.visibility = View.GONE
            }

            // The else branch resets the blink because a recycled view may still be animating from
            // an earlier row.
            if (alIds.contains(data.objectId)) {
                itemView.bgBlink.alpha = 1f
                itemView.bgBlink.startAnimation(blinkAnimation)
            } else {
                itemView.bgBlink.alpha = 0f
                itemView.bgBlink.clearAnimation()
                blinkAnimation.cancel()
                blinkAnimation.reset()
            }

            // position and data are captured at bind time and passed back unchanged.
            itemView.lay.setOnClickListener {
                clickIntegration.onItemClick(
                    position, data
                )
            }

            // Attached only after the initial state is set, so setting that state does not trigger
            // the callback.
            itemView.swPark.setOnCheckedChangeListener { _, isChecked ->
                clickIntegration.onSwitchCheckChanged(
                    position, data, isChecked
                )
                // Turning the switch off stops the blink; an object that is not stopped and was
                // shown only because of alIds also loses its switch, and its id is dropped so
                // later binds treat it as an ordinary row.
                if (!isChecked) {
                    itemView.bgBlink.alpha = 0f
                    itemView.bgBlink.clearAnimation()
                    blinkAnimation.cancel()
                    blinkAnimation.reset()

                    if (!data.objectStatus.equals("stop", ignoreCase = true) && alIds.contains(data.objectId)
                    ) {
                        itemView.swPark.isEnabled = false
                        itemView.swPark.isChecked = false
                        itemView.swPark.visibility = View.GONE
                    }
                    alIds.remove(data.objectId)
                }
            }

            // Highlight positions come from the lowercased text; for example, searching "ab" in
            // "XAB12" gives start 1 and end 3, applied to the original text, which here has the
            // same length.
            val searchText = searchingText.lowercase(Locale.ENGLISH)

            val startPosObject = data.objectNumber.lowercase(Locale.ENGLISH).indexOf(searchText)
            val endPosObject = startPosObject + searchText.length

            val startPosAddress = data.location.lowercase(Locale.ENGLISH).indexOf(searchText)
            val endPosAddress = startPosAddress + searchText.length

            // A span is set only when the field contains the search text, so the start position
            // passed on is never -1.
            if (data.objectNumber.lowercase(Locale.ENGLISH).contains(searchText)) {
                val spanText = Spannable.Factory.getInstance().newSpannable(itemView.tvObjectNo.text.toString())
                highlightVehicleNo(spanText, startPosObject, endPosObject, itemView.tvObjectNo)
            }
            if (data.location.lowercase(Locale.ENGLISH).contains(searchText)) {
                val spanText = Spannable.Factory.getInstance().newSpannable(itemView.tvAddress.text.toString())
                highlightLocation(spanText, startPosAddress, endPosAddress, itemView.tvAddress)
            }
        }
    }

    /**
     * Colors the range red and makes it bold, then replaces the TextView's text with the styled
     * copy.
     */
    private fun highlightLocation(spanText: Spannable, startPos: Int, endPos: Int, textView: TextView) {
        val boldSpan = StyleSpan(Typeface.BOLD)

        spanText.setSpan(ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        textView.setText(
            spanText, TextView.BufferType.SPANNABLE
        )
    }

    /**
     * Same styling as highlightLocation, applied to the object number.
     */
    private fun highlightVehicleNo(
        spanText: Spannable, startPos: Int, endPos: Int, textView: TextView
    ) {
        val boldSpan = StyleSpan(Typeface.BOLD)

        spanText.setSpan(ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        textView.setText(
            spanText, TextView.BufferType.SPANNABLE
        )
    }

    /**
     * Implemented by the owner to receive row taps and switch changes, with the position and item
     * captured at bind time.
     */
    interface ClickIntegration {
        fun onItemClick(position: Int, item: ParkingObjectData)
        fun onSwitchCheckChanged(position: Int, data: ParkingObjectData, isChecked: Boolean)
    }

}
