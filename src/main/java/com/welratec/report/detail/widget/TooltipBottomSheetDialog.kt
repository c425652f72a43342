/*
 * A bottom sheet that shows a label and its tooltip text in CustomTextView fields, so both pass
 * through renaming, with a close button that dismisses it.
 */
package com.welratec.report.detail.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welratec.report.R

class TooltipBottomSheetDialog(mContext: Context, labelText:String, labelTooltipText:String):
    BottomSheetDialog(mContext){
    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.lay_tooltip_bottom_sheet,null)
        setContentView(view)
        view.findViewById<CustomTextView>(R.id.tvLabelText).let {
            it.text = labelText
        }
        view.findViewById<CustomTextView>(R.id.tvLabelTooltipText).let {
            it.text=labelTooltipText
        }
        view.findViewById<CustomButton>(R.id.btnClose).let {
            it.setOnClickListener { dismiss() }
        }

        val behavior = BottomSheetBehavior.from(view.parent as ViewGroup)
        // The view's height is zero until it is laid out, so the peek height is set once the sheet
        // is shown, which makes it open at the content's full height.
        setOnShowListener {
            behavior.peekHeight = view.height
        }
    }
}
