/*
 * Builds a form row with a label beside a vertical RadioGroup of choices, a vertical line between
 * them and a horizontal divider below. Attributes are read into fields at construction, and the
 * whole layout is then built from them. The group starts empty and only gets buttons when
 * setValueRadioButtons stores a list and rebuilds every child view. Each button's id is its list
 * index, so check, findViewById and getChildAt all address a choice by position. Check changes go
 * to onValueCheckChangeListener, unless read-only mode was on when the buttons were built.
 */
package com.welratec.report.detail.componentes

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.welratec.report.R
import com.welratec.report.detail.core.ReportRadioButton
import com.welratec.report.detail.core.ReportTextView
import com.welratec.report.detail.widget.TooltipBottomSheetDialog

class ReportDetailRadioButton constructor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private var labelText: String? = null

    /**
     * While attributes are read, the label does not exist yet, so the safe call skips it. Later
     * assignments recolor the label at once.
     */
    var labelTextColor: Int = 0
        set(value) {
            field = value
            labelTextView?.setTextColor(value)
        }

    var labelTextGravity: Int = 0
        set(value) {
            field = value
            labelTextView?.gravity = value
        }
    private var labelToolTipText: String? = null
    private var labelToolTipTextColor: Int = 0
    var valueRadioButtons = ArrayList<String>()
        private set
    private var labelTooltipBackground: Int = 0

    /**
     * The loop runs once per value, not once per group child. While attributes are read the list
     * is still empty, so panelRadioGroup, which is still null then, is never touched.
     */
    var valueTextColor: Int = 0
        set(value) {
            field = value
            for (i in 0 until valueRadioButtons.size) {
                val valueReportRadioButton = panelRadioGroup!!.getChildAt(i) as ReportRadioButton
                valueReportRadioButton.setTextColor(value)
            }
        }

    private var labelTextView: ReportTextView? = null
    private var panelRadioGroup: RadioGroup? = null
    private var isAsteriskMark: Boolean = false
    /**
     * This is only read when buttons are built. A change takes effect on the next
     * setValueRadioButtons call.
     */
    var isReadOnlyMode: Boolean = false
    /**
     * The listener is looked up at each check change, so it may be assigned before or after the
     * buttons are built.
     */
    var onValueCheckChangeListener: RadioGroup.OnCheckedChangeListener? = null

    private fun getPixelValueFromDp() = resources.getDimension(R.dimen.view_divider_height).toInt()

    /**
     * This block must stay below the property declarations. Kotlin runs initializers in source
     * order, so a property declared after it would reset the attribute values. The valueTextColor
     * setter also needs valueRadioButtons to be initialized already.
     */
    init {
        initializeAttributes(attrs)
        createView(context)
    }

    fun getLabelText(): String? {
        return labelText
    }

    fun setLabelText(labelText: String) {
        this.labelText = labelText
        labelTextView!!.text = labelText
    }

    /**
     * Button ids equal their list positions, so the checked id is also the index of the selected
     * value. Null while no button is checked.
     */
    fun getCheckedRadioButton(): ReportRadioButton? {
        return panelRadioGroup!!.findViewById<ReportRadioButton>(panelRadioGroup!!.checkedRadioButtonId)
    }

    private fun initializeAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ReportDetailRadioButton
        )
        try {
            labelText =
                attributes.getString(R.styleable.ReportDetailRadioButton_labelText)
            labelTextColor = attributes.getColor(
                R.styleable.ReportDetailRadioButton_labelTextColor,
                ContextCompat.getColor(context, R.color.report_detail_label_text_color)
            )
            labelTextGravity = attributes.getInt(
                R.styleable.ReportDetailRadioButton_labelTextGravity,
                Gravity.CENTER_VERTICAL
            )
            labelToolTipText =
                attributes.getString(R.styleable.ReportDetailRadioButton_labelTooltipText)
            labelToolTipTextColor = attributes.getInt(
                R.styleable.ReportDetailRadioButton_labelTooltipTextColor,
                ContextCompat.getColor(context, R.color.report_detail_label_tooltip_text_color)
            )
            labelTooltipBackground = attributes.getInt(
                R.styleable.ReportDetailRadioButton_labelTooltipBackground,
                ContextCompat.getColor(
                    context,
                    R.color.report_detail_label_tooltip_background_color
                )
            )
            valueTextColor = attributes.getColor(
                R.styleable.ReportDetailRadioButton_valueTextColor,
                ContextCompat.getColor(context, R.color.report_detail_value_text_color)
            )
            isAsteriskMark = attributes.getBoolean(
                R.styleable.ReportDetailRadioButton_labelAsteriskMark,
                false
            )
            isReadOnlyMode = attributes.getBoolean(
                R.styleable.ReportDetailRadioButton_isReadOnlyMode,
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            attributes.recycle()
        }
    }

    private fun createView(context: Context) {
        orientation = VERTICAL
        val divider = View(context)
        val dividerParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        dividerParams.height = getPixelValueFromDp()
        divider.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.report_detail_divider_color
            )
        )
        divider.layoutParams = dividerParams
        addView(addReportSingleRow(context))
        addView(divider)
    }

    private fun addReportSingleRow(context: Context): LinearLayout {
        val rowOneLinearLayout = LinearLayout(context)
        rowOneLinearLayout.orientation = HORIZONTAL
        // Both children ask for MATCH_PARENT, so the 0.7 and 0.3 weights share the row's overflow.
        // For a row of width W and a line of width w, the label ends at 0.3W minus 0.7w and the
        // group at 0.7W minus 0.3w.
        rowOneLinearLayout.weightSum = 1f
        createLabelTextView(context)
        createReportRadioGroup(context)
        rowOneLinearLayout.addView(labelTextView)
        rowOneLinearLayout.addView(getVerticalLine(context))
        rowOneLinearLayout.addView(panelRadioGroup)
        return rowOneLinearLayout
    }

    private fun createLabelTextView(context: Context) {
        // The label height is fixed at cell_height here. setValueRadioButtons switches it to
        // WRAP_CONTENT with top padding when there are two or more values.
        val height = getPixelValueFromDp(R.dimen.cell_height)
        labelTextView = ReportTextView(context, null)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            height,
            0.7f
        )
        labelTextView?.layoutParams = params
        labelTextView?.setTextColor(labelTextColor)
        labelTextView?.isAsteriskMark = isAsteriskMark
        labelTextView?.text = labelText
        labelTextView?.gravity = labelTextGravity
        labelTextView?.createView()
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

    private fun getVerticalLine(context: Context): View {
        val verticalLine = View(context)
        val verticalLineParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        )
        // The width replaces the WRAP_CONTENT above with the truncated divider thickness, so this
        // line matches the horizontal divider.
        verticalLineParams.width = getPixelValueFromDp()
        verticalLine.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.report_detail_divider_color
            )
        )
        verticalLine.layoutParams = verticalLineParams
        return verticalLine
    }

    private fun createReportRadioGroup(context: Context) {
        panelRadioGroup = RadioGroup(context)
        panelRadioGroup?.orientation = VERTICAL
        val rparams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            0.3f
        )
        panelRadioGroup!!.layoutParams = rparams
        // For an empty list the group stays empty and no change listener is installed.
        for (i in 0 until valueRadioButtons.size) {
            val valueReportRadioButton = ReportRadioButton(context, null)
            valueReportRadioButton.setButtonDrawable(if (isReadOnlyMode) R.drawable.bg_disable_checkbox else R.drawable.bg_checkbox)
            // The id equals the index, so the third value gets id 2. setCheckedRadioButton,
            // getCheckedRadioButton and setValueRadioButtons rely on this.
            valueReportRadioButton.id = i
            valueReportRadioButton.maxLines = 1
            valueReportRadioButton.ellipsize = TextUtils.TruncateAt.END
            valueReportRadioButton.text = valueRadioButtons[i]
            valueReportRadioButton.isEnabled = !isReadOnlyMode
            valueReportRadioButton.setTextColor(if (isReadOnlyMode) ContextCompat.getColor(context, R.color.report_detail_read_only_mode) else valueTextColor)
            val paramRadioButton = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            val padding = getPixelValueFromDp(R.dimen.report_detail_text_view_padding)
            // The last button also gets a bottom margin
            valueReportRadioButton.post {
                if (i == valueRadioButtons.size - 1) {
                    paramRadioButton.setMargins(padding, padding, 0, padding)
                    valueReportRadioButton.layoutParams = paramRadioButton
                } else {
                    paramRadioButton.setMargins(padding, padding, 0, 0)
                    valueReportRadioButton.layoutParams = paramRadioButton
                }
            }
            valueReportRadioButton.createView()

            panelRadioGroup?.addView(valueReportRadioButton)
            if (!isReadOnlyMode) {
                panelRadioGroup!!.setOnCheckedChangeListener(object :
                    RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        onValueCheckChangeListener?.onCheckedChanged(group, checkedId)
                    }
                })
            }
        }
    }

    private fun getPixelValueFromDp(dimensResourceId: Int) =
        resources.getDimension(dimensResourceId).toInt()

    fun setValueRadioButtons(
        valueRadioButtons: ArrayList<String>,
        defaultFirstRadioButtonCheck: Boolean = true
    ) {
        // The field is set before rebuilding, because createReportRadioGroup reads it. The
        // caller's list object is kept as is.
        this.valueRadioButtons = valueRadioButtons
        // Every child is removed and rebuilt, so references to earlier buttons go stale. Label
        // text set through setLabelText survives because it is stored in labelText.
        removeAllViews()
        createView(context)
        if (defaultFirstRadioButtonCheck && valueRadioButtons.size > 0) {
            // Outside read-only mode, check(0) also notifies onValueCheckChangeListener with
            // checkedId 0 if that listener is already set.
            panelRadioGroup?.check(0)
        }
        // Two or more values stack taller than one cell, so the label gives up its fixed
        // cell_height. With one value the label keeps cell_height and no padding.
        if (valueRadioButtons.size > 1) {
            val padding = resources.getDimension(R.dimen.report_detail_text_view_padding)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                0.7f
            )
            labelTextView?.layoutParams = params
            labelTextView?.setPadding(padding.toInt(), padding.toInt(), 0, 0)
        }
    }

    fun setCheckedRadioButton(position: Int) {
        // The position is used as an id, which works because ids are indexes. Passing -1 clears
        // the selection.
        panelRadioGroup?.check(position)
    }

    /**
     * This leaves index 0 checked and every other button unchecked. On an empty list it does
     * nothing.
     */
    fun reset() {
        for (i in 0 until valueRadioButtons.size) {
            val valueReportRadioButton = panelRadioGroup!!.getChildAt(i) as ReportRadioButton
            valueReportRadioButton.isChecked = i == 0
        }
    }

    /**
     * The position must be below the number of values. Beyond that, getChildAt gives null and the
     * non-null cast throws.
     */
    fun setRadioButtonStatus(position: Int, status: Boolean) {
        (panelRadioGroup!!.getChildAt(position) as ReportRadioButton).isChecked = status
    }

    fun getRadioButtonStatus(position: Int): Boolean {
        return (panelRadioGroup!!.getChildAt(position) as ReportRadioButton).isChecked
    }

    fun getRadioButton(position: Int): ReportRadioButton {
        return (panelRadioGroup!!.getChildAt(position) as ReportRadioButton)
    }

    /**
     * The new text takes effect on the next tap, because the click listener reads the field then.
     * An empty string turns the tooltip off.
     */
    fun setLabelTooltipText(labelTooltipText: String) {
        this.labelToolTipText = labelTooltipText
    }

}
