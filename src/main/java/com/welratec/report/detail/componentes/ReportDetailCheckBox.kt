/*
 * A form row that shows a label cell beside a vertical column of checkboxes, with a thin divider
 * line beneath, and forwards every checkbox change to one shared listener. Styling is read from
 * XML attributes into fields during init, and createView then builds the whole view tree from
 * those fields. setValueCheckBoxes replaces the option list, drops every child and rebuilds the
 * tree, so options must be set before calling the per-position status methods. The checkbox
 * accessors rely on the children of panelAllCheckbox appearing in the same order as
 * valueCheckBoxes.
 */
package com.welratec.report.detail.componentes

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.welratec.report.R
import com.welratec.report.detail.core.ReportCheckBox
import com.welratec.report.detail.core.ReportTextView
import com.welratec.report.detail.widget.TooltipBottomSheetDialog

class ReportDetailCheckBox constructor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    /**
     * Vertical column holding one ReportCheckBox per entry of valueCheckBoxes, where child index
     * equals list index; it is replaced with a new instance on every rebuild.
     */
    private var panelAllCheckbox: LinearLayout? = null
    private var labelTextView: ReportTextView? = null
    private var labelText: String? = null
    /**
     * Empty until setValueCheckBoxes is called, so the first build during init creates no
     * checkboxes.
     */
    private var valueCheckBoxes: ArrayList<String> = ArrayList()
    private var labelTextColor: Int = 0
    private var labelToolTipText: String? = null
    private var labelToolTipTextColor: Int = 0
    private var labelTooltipBackground: Int = 0
    private var labelTextGravity: Int = 0
    private var valueTextColor: Int = 0
    private var isAsteriskMark = false
    /**
     * One listener serves all checkboxes; it is read when an event fires, so it may be set before
     * or after the checkboxes exist.
     */
    private var onValueCheckChangeListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        // Attributes must be read first because createView copies these fields into the views it
        // creates.
        initializeAttributes(attrs)
        this.createView(context)
    }

    /**
     * getDimension already converts the dimen to pixels; toInt truncates, so 1.5 px becomes 1 px.
     */
    private fun getPixelValueFromDp(): Int {
        return resources.getDimension(R.dimen.view_divider_height).toInt()
    }

    fun getLabelText(): String? {
        return labelText
    }

    /**
     * Returns the shown text of each checked box in display order, e.g. options [A, B, C] with B
     * and C checked gives [B, C]; identical labels would appear once per checked box.
     */
    fun getSelectedCheckBox(): ArrayList<String> {
        val checkBoxItem = ArrayList<String>()
        val valueCheckBoxesCount = valueCheckBoxes.size
        for (i in 0 until valueCheckBoxesCount) {
            val checkBox: ReportCheckBox = panelAllCheckbox!!.getChildAt(i) as ReportCheckBox
            if (checkBox.isChecked) {
                checkBoxItem.add(checkBox.text.toString())
            }
        }
        return checkBoxItem
    }

    fun setLabelText(labelText: String) {
        this.labelText = labelText
        this.labelTextView!!.text = this.labelText
    }

    fun getValueTextColor(): Int {
        return valueTextColor
    }

    /**
     * The field is stored so that later rebuilds keep the color, and the loop recolors the boxes
     * that already exist.
     */
    fun setValueTextColor(valueTextColor: Int) {
        this.valueTextColor = valueTextColor
        val valueCheckBoxesCount = valueCheckBoxes.size
        for (i in 0 until valueCheckBoxesCount) {
            val checkBox: ReportCheckBox = panelAllCheckbox!!.getChildAt(i) as ReportCheckBox
            checkBox.setTextColor(valueTextColor)
        }
    }

    fun getLabelTextColor(): Int {
        return labelTextColor
    }

    fun setLabelTextColor(labelTextColor: Int) {
        this.labelTextColor = labelTextColor
        labelTextView!!.setTextColor(labelTextColor)
    }

    fun getLabelTextGravity(): Int {
        return labelTextGravity
    }

    fun setLabelTextGravity(labelTextGravity: Int) {
        this.labelTextGravity = labelTextGravity
        if (labelTextView != null) {
            labelTextView!!.gravity = labelTextGravity
        }

    }

    /**
     * Attributes missing from XML fall back to the color resources or to CENTER_VERTICAL; recycle
     * runs in finally so the TypedArray is released even if reading throws.
     */
    private fun initializeAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ReportDetailCheckBox)
        try {
            labelText = attributes.getString(R.styleable.ReportDetailCheckBox_labelText)
            labelTextColor = attributes.getColor(
                R.styleable.ReportDetailCheckBox_labelTextColor,
                ContextCompat.getColor(
                    context,
                    R.color.report_detail_label_text_color
                )
            )
            labelToolTipText = attributes.getString(R.styleable.ReportDetailCheckBox_labelTooltipText)
            labelToolTipTextColor = attributes.getInt(
                R.styleable.ReportDetailCheckBox_labelTooltipTextColor,
                ContextCompat.getColor(
                    context,
                    R.color.report_detail_label_tooltip_text_color
                )
            )
            labelTooltipBackground = attributes.getInt(
                R.styleable.ReportDetailCheckBox_labelTooltipBackground,
                ContextCompat.getColor(
                    context,
                    R.color.report_detail_label_tooltip_background_color
                )
            )
            labelTextGravity =
                attributes.getInt(
                    R.styleable.ReportDetailCheckBox_labelTextGravity,
                    Gravity.CENTER_VERTICAL
                )
            valueTextColor =
                attributes.getColor(
                    R.styleable.ReportDetailCheckBox_valueTextColor,
                    ContextCompat.getColor(context, R.color.report_detail_value_text_color)
                )
            isAsteriskMark = attributes.getBoolean(R.styleable.ReportDetailCheckBox_labelAsteriskMark, false)

        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            attributes.recycle()
        }

    }

    private fun createView(context: Context) {
        // Vertical orientation stacks the row above the divider, which is full width and one
        // divider-dimen high.
        orientation = VERTICAL
        val divider = View(context)
        val lineLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lineLayoutParams.height = getPixelValueFromDp()
        divider.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.report_detail_divider_color
            )
        )
        divider.layoutParams = lineLayoutParams
        addView(addReportSingleRow(context))
        addView(divider)
    }

    private fun addReportSingleRow(context: Context): LinearLayout {
        val panel = LinearLayout(context)
        panel.orientation = HORIZONTAL
        panel.weightSum = 1f
        // Both calls assign the fields added just below, so they must run before the addView
        // calls.
        createLabelTextView(context)
        createReportCheckBox(context)
        // Inside the horizontal panel with weightSum 1, the label takes weight 0.7 and the
        // checkbox column 0.3, with the vertical line between them at its own fixed width.
        panel.addView(labelTextView)
        panel.addView(getVerticalLine(context))
        panel.addView(panelAllCheckbox)
        return panel
    }

    private fun createLabelTextView(context: Context) {
        // Fixed cell height for the label; setValueCheckBoxes replaces it with wrap_content when
        // there is more than one option.
        val fixedHeight = getPixelValueFromDp(R.dimen.cell_height)
        labelTextView = ReportTextView(context, null)
        val labelLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, fixedHeight, 0.7f
        )
        labelTextView!!.layoutParams = labelLayoutParams
        labelTextView!!.setTextColor(labelTextColor)
        labelTextView!!.isAsteriskMark = isAsteriskMark
        labelTextView!!.text = labelText
        labelTextView?.gravity = labelTextGravity
        labelTextView!!.createView()
        // Tapping the label shows its tooltip, when one is set
        labelTextView?.setOnClickListener(OnClickListener {
            // The tooltip opens only for non-null, non-empty tooltip text, and its title falls
            // back to an empty string when no label is set.
            if (labelToolTipText != null && labelToolTipText!!.isNotEmpty()) {
                val tooltipDialog =
                    TooltipBottomSheetDialog(context, labelText ?: "", labelToolTipText!!)
                tooltipDialog.show()
            }
        })
    }

    private fun getVerticalLine(context: Context): View {
        val lineView = View(context)
        val lineLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        lineLayoutParams.width = getPixelValueFromDp()
        lineView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.report_detail_divider_color
            )
        )
        lineView.layoutParams = lineLayoutParams
        return lineView
    }

    private fun createReportCheckBox(context: Context) {
        panelAllCheckbox = LinearLayout(context)
        panelAllCheckbox!!.orientation = VERTICAL
        val panelLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            0.3f
        )

        panelAllCheckbox!!.layoutParams = panelLayoutParams



        val valueSize = valueCheckBoxes.size
        // Builds one checkbox per option, applying the current valueTextColor so that a rebuild
        // keeps the color.
        for (index in 0 until valueSize) {

            val checkBox = ReportCheckBox(context, null)

            checkBox.setButtonDrawable(R.drawable.bg_checkbox)
            checkBox.id = index
            checkBox.setMaxLines(1);
            checkBox.setEllipsize(TextUtils.TruncateAt.END);
            checkBox.setTextColor(valueTextColor)

            checkBox.text = valueCheckBoxes[index]
            val checkboxLayoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            val padding = getPixelValueFromDp(R.dimen.report_detail_text_view_padding)
            // Every box gets start and top margins, and only the last one also gets a bottom
            // margin; with three options, the bottom margin goes to index 2 alone, which leaves
            // padding under the column.
            if (index == valueCheckBoxes.size - 1) {
                checkboxLayoutParams.setMargins(
                    padding, padding, 0,
                    padding
                )
                checkBox.layoutParams = checkboxLayoutParams
            } else {
                checkboxLayoutParams.setMargins(padding, padding, 0, 0)
                checkBox.layoutParams = checkboxLayoutParams
            }
            checkBox.createView()

            panelAllCheckbox!!.addView(checkBox)
            // Forwards the change only when a listener is set, passing the checkbox as buttonView
            // so the receiver can tell which option changed.
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (onValueCheckChangeListener != null) {
                    onValueCheckChangeListener!!.onCheckedChanged(
                        buttonView,
                        isChecked
                    )
                }
            }
        }
    }

    private fun getPixelValueFromDp(dimenResourceId: Int): Int {
        return resources.getDimension(dimenResourceId).toInt()
    }

    fun setOnValueCheckChangeListener(onValueCheckChangeListener: CompoundButton.OnCheckedChangeListener) {
        this.onValueCheckChangeListener = onValueCheckChangeListener
    }

    /**
     * Keeps the caller's list reference and rebuilds the tree, so the previous checkboxes and
     * their checked states are discarded; label text, colors and gravity are reapplied from the
     * fields.
     */
    fun setValueCheckBoxes(valueCheckBoxes: ArrayList<String>) {
        this.valueCheckBoxes = valueCheckBoxes
        this.removeAllViews()
        this.createView(context)

        // With several options the label drops its fixed height and gets start and top padding, so
        // it lines up with the first checkbox instead of being centered in a fixed cell; a single
        // option keeps the fixed height.
        if (valueCheckBoxes.size > 1) {
            val padding =
                resources.getDimension(R.dimen.report_detail_text_view_padding)
            val labelLayoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.7f
            )
            labelTextView?.layoutParams = labelLayoutParams
            labelTextView?.setPadding(padding.toInt(), padding.toInt(), 0, 0)
        }
    }

    /**
     * position must lie in 0 until valueCheckBoxes.size, matching the order of the options passed
     * to setValueCheckBoxes.
     */
    fun setCheckBoxStatus(position: Int, status: Boolean) {
        val checkBox: ReportCheckBox = panelAllCheckbox!!.getChildAt(position) as ReportCheckBox
        checkBox.setChecked(status)
    }

    /**
     * Same index rule as setCheckBoxStatus; the state is read live from the checkbox, not from a
     * stored field.
     */
    fun getCheckBoxStatus(position: Int): Boolean {
        val checkBox: ReportCheckBox = panelAllCheckbox!!.getChildAt(position) as ReportCheckBox
        return checkBox.isChecked
    }
}
