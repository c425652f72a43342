/*
 * Labels each entry of a spinner's string array as ">= N Mins", in the closed spinner and in its
 * drop-down list alike. Both getView and getDropDownView let ArrayAdapter build or reuse the row,
 * then hand it to setLabel to overwrite its text.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner of minimum stoppage durations: each value in minutes is shown as ">= N Mins".
 */
class PlaybackStoppageArrayAdapter(context: Context, resource: Int, objects: Array<String>) :
    ArrayAdapter<String>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return setLabel(super.getView(position, convertView, parent), position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return setLabel(super.getDropDownView(position, convertView, parent), position)
    }

    /**
     * The row must be a TextView or the cast throws; item "15" shows ">= 15 Mins".
     */
    private fun setLabel(view: View, position: Int): View {
        (view as TextView).text = ">= ${getItem(position)} Mins"
        return view
    }
}
