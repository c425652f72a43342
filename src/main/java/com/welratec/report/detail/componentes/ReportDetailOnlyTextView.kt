/*
 * Builds a labelled row with no value: a vertical LinearLayout holding one label and a thin
 * divider below it. XML attributes are first read into fields, and then the views are built from
 * those fields. Because of that, the label's text and color are set once, at inflation. Tapping
 * the label opens a TooltipBottomSheetDialog, titled with the label text, when tooltip text was
 * given.
 */
package com.welratec.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.welratec.report.R
import com.welratec.report.detail.core.ReportTextView
import com.welratec.report.detail.widget.TooltipBottomSheetDialog

class ReportDetailOnlyTextView constructor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private var labelText: String? = null
    private var labelToolTipText: String? = null
    private var labelToolTipTextColor: Int = 0
    private var labelTooltipBackground: Int = 0
    private var labelTextColor: Int = 0
    private var labelTextView: ReportTextView? = null

    /**
     * Attributes must be read before createView, because createLabelTextView copies labelText and
     * labelTextColor into the new view.
     */
    init {
        initializeAttributes(attrs)
        createView(context)
    }

    /**
     * getDimension returns pixels already scaled for the display, and toInt truncates them. So a
     * dimension that resolves to 1.5 px gives a 1 px divider.
     */
    private fun getPixelValueFromDp(): Int {
        return resources.getDimension(R.dimen.view_divider_height).toInt()
    }

    private fun initializeAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ReportDetailOnlyTextView
        )
        // If a read throws, the trace is printed and the remaining fields keep their declared
        // defaults. The finally block recycles the TypedArray on both paths.
        try {
            labelText =
                attributes.getString(R.styleable.ReportDetailOnlyTextView_labelText)
            labelToolTipText =
                attributes.getString(R.styleable.ReportDetailOnlyTextView_labelTooltipText)
            labelToolTipTextColor = attributes.getInt(
                R.styleable.ReportDetailOnlyTextView_labelTooltipTextColor,
                ContextCompat.getColor(context, R.color.report_detail_label_tooltip_text_color)
            )
            labelTooltipBackground = attributes.getInt(
                R.styleable.ReportDetailOnlyTextView_labelTooltipBackground,
                ContextCompat.getColor(
                    context,
                    R.color.report_detail_label_tooltip_background_color
                )
            )
            labelTextColor = attributes.getColor(
                R.styleable.ReportDetailOnlyTextView_labelTextColor,
                ContextCompat.getColor(context, R.color.report_detail_label_text_color)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            attributes.recycle()
        }
    }

    private fun createLabelTextView(context: Context) {
        labelTextView = ReportTextView(context, null)
        // In this vertical layout the 0.7 weight acts on height. No weightSum is set and the label
        // is the only weighted child, so it takes all height the parent gives beyond the wrapped
        // content.
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            0.7f
        )
        labelTextView?.layoutParams = params
        labelTextView?.setTextColor(labelTextColor)
        labelTextView?.text = labelText
        labelTextView?.gravity = Gravity.CENTER_VERTICAL
        labelTextView?.createView()
        // The text fields are read at tap time. A null labelText becomes an empty dialog title.
        labelTextView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only show the tooltip when one has been configured
                if (!labelToolTipText.isNullOrEmpty()) {
                    val dialog = TooltipBottomSheetDialog(
                        context,
                        labelText ?: "",
                        labelToolTipText!!
                    )
                    dialog.show()
                }
            }
        })
    }

    private fun createView(context: Context) {
        createLabelTextView(context)
        orientation = VERTICAL
        val divider = View(context)
        val dividerParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // This replaces the WRAP_CONTENT height given above with the truncated
        // view_divider_height.
        dividerParams.height = getPixelValueFromDp()
        divider.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.report_detail_divider_color
            )
        )
        divider.layoutParams = dividerParams
        addView(labelTextView)
        addView(divider)
    }
}
