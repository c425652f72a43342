/*
 * Shows a non-cancelable dialog whose loading indicator starts as soon as the dialog is
 * constructed.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import com.welratec.logytrak.R
import com.wang.avi.AVLoadingIndicatorView

class ProgressViewDialog(private val mContext: Context, theme: Int) : AppCompatDialog(mContext, theme) {
    init {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.lay_progress_view, null))
        setCancelable(false)
        val avi = findViewById<AVLoadingIndicatorView>(R.id.progress)
        // Throws if the layout lacks a view with the id progress.
        avi!!.show()
    }
}
