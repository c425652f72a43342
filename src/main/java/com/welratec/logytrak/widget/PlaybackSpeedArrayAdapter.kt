package com.welratec.logytrak.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner of the speed filter: range words ("Above", "Below") are shown as they are, speeds are
 * shown with their unit, e.g. "40 km/h".
 */
class PlaybackSpeedArrayAdapter(
    context: Context,
    resource: Int,
    objects: Array<String>,
    private val isRange: Boolean,
    private val unit: String
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return setLabel(super.getView(position, convertView, parent), position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return setLabel(super.getDropDownView(position, convertView, parent), position)
    }

    private fun setLabel(view: View, position: Int): View {
        val item = getItem(position)
        (view as TextView).text = if (isRange || unit.isEmpty()) item else "$item $unit"
        return view
    }
}
