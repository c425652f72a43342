/*
 * Bottom sheet that lists ObjectStatusInfoItem entries under a title. Everything is set up and
 * shown from the constructor, so creating an instance is enough to display it.
 */
package com.welratec.logytrak.commons

import android.content.Context
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ObjectInfoReportAdapter
import com.welratec.logytrak.model.ObjectStatusInfoItem

class ReportBottomSheetDialog(
    mContext: Context,
    title: String,
    alData: ArrayList<ObjectStatusInfoItem>
) : BottomSheetDialog(mContext, R.style.ReportBottomSheetDialog) {

    init {
        // The null parent means the layout is inflated without a root, and setContentView then
        // places it in the sheet.
        val view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_object_status_info, null)
        setContentView(view)
        val tvTitle: AppCompatTextView = view.findViewById(R.id.tvTitle)
        tvTitle.text = title
        val ivClose: AppCompatImageView = view.findViewById(R.id.ivClose)
        ivClose.setOnClickListener {
            dismiss()
        }

        val adapter = ObjectInfoReportAdapter()
        view.findViewById<RecyclerView>(R.id.rvVehicleInfo).adapter = adapter
        // Items are handed to the adapter after it is attached to the RecyclerView.
        adapter.addAll(alData)
        // Shown straight from init, so callers should not call show() again.
        show()
    }
}
