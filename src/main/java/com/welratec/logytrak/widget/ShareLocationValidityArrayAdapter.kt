package com.welratec.logytrak.widget

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner of how long a shared location stays valid ("1 Hour" ...), shown as given; the open list
 * uses the same row layout as the closed spinner.
 */
class ShareLocationValidityArrayAdapter(context: Context, resource: Int, objects: Array<String>) :
    ArrayAdapter<String>(context, resource, objects)
