package com.welratec.report.overview.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one body row: a LinearLayout with one cell per title column.
 */
class TableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
