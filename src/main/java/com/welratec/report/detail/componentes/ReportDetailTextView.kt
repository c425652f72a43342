package com.welratec.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.welratec.report.R
import com.welratec.report.detail.core.ReportTextView
import com.welratec.report.detail.core.ReportTextViewSimple
import com.welratec.report.detail.widget.TooltipBottomSheetDialog

class ReportDetailTextView : LinearLayout {

    var labelTextView: ReportTextView? = null

    var valueTextView: ReportTextViewSimple? = null

    var isAsteriskMark: Boolean = false
        set(value) {
            // Before createView runs, labelTextView is null, so only the field is stored and the
            // label view picks it up when it is built.
            field = value
            labelTextView?.isAsteriskMark = value
        }

    private var labelText: String? = null

    fun getLabelText(): String? = labelText

    fun setLabelText(labelText: String) {
        this.labelText = labelText
        labelTextView?.text = labelText
        // The asterisk is applied again after the text changes, so a new label keeps the current
        // mark setting.
        labelTextView?.isAsteriskMark = isAsteriskMark
    }

    var labelTextGravity: Int = 0
        set(value) {
            field = value
            labelTextView?.gravity = field
        }

    private var valueText: String? = ""

    fun getValueText(): String? = valueText

    /**
     * Unlike the field, this setter accepts only non-null text.
     */
    fun setValueText(valueText: String) {
        this.valueText = valueText
        valueTextView?.text = valueText
    }

    private var labelToolTipText: String? = null

    var isReadOnlyMode: Boolean = false
        private set

    private var labelToolTipTextColor: Int = 0

    private var labelTooltipBackground: Int = 0

    var labelTextColor: Int = 0
        set(value) {
            field = value
            labelTextView?.setTextColor(field)
        }

    var valueTextColor: Int = 0
        set(value) {
            field = value
            valueTextView?.setTextColor(field)
        }

    var onValueTextViewClick: (() -> Unit)? = null

    var isArrowShow: Boolean = true
        set(value) {
            field = value
            valueTextView?.isEndDrawable = field
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attributes must be read before the views are built: labelText and valueText are assigned
        // to their fields directly, not through setters, so the child views only pick them up when
        // createView reads those fields.
        initializeAttributes(attrs)
        createView(context)
    }

    /**
     * toInt truncates the dimension, for example 1.5px becomes 1px. The same dimension sets the
     * horizontal divider height and the vertical line width, so both lines have the same
     * thickness.
     */
    private fun getPixelValueFromDp(): Int {
        return resources.getDimension(R.dimen.view_divider_height).toInt()
    }

    private fun initializeAttributes(attrs: AttributeSet?) {
        val styledAttrs =
            context.obtainStyledAttributes(attrs, R.styleable.ReportDetailTextView)
        try {
            labelText =
                styledAttrs.getString(R.styleable.ReportDetailTextView_labelText)

            labelToolTipText =
                styledAttrs.getString(R.styleable.ReportDetailTextView_labelTooltipText)
            labelToolTipTextColor =
                styledAttrs.getInt(
                    R.styleable.ReportDetailTextView_labelTooltipTextColor,
                    ContextCompat.getColor(context, R.color.report_detail_label_tooltip_text_color)
                )
            labelTooltipBackground =
                styledAttrs.getInt(
                    R.styleable.ReportDetailTextView_labelTooltipBackground,
                    ContextCompat.getColor(
                        context,
                        R.color.report_detail_label_tooltip_background_color
                    )
                )
            // getString returns null when the attribute is absent, which replaces the empty-string
            // default.
            valueText =
                styledAttrs.getString(R.styleable.ReportDetailTextView_valueText)

            labelTextColor =
                styledAttrs.getColor(
                    R.styleable.ReportDetailTextView_labelTextColor,
                    ContextCompat.getColor(context, R.color.report_detail_label_text_color)
                )
            valueTextColor =
                styledAttrs.getColor(
                    R.styleable.ReportDetailTextView_valueTextColor,
                    ContextCompat.getColor(context, R.color.report_detail_value_text_color)
                )
            isReadOnlyMode =
                styledAttrs.getBoolean(R.styleable.ReportDetailTextView_isReadOnlyMode, false)
            isAsteriskMark =
                styledAttrs.getBoolean(R.styleable.ReportDetailTextView_labelAsteriskMark, false)
            labelTextGravity =
                styledAttrs.getInt(R.styleable.ReportDetailTextView_labelTextGravity, Gravity.CENTER_VERTICAL)

            isArrowShow =
                styledAttrs.getBoolean(R.styleable.ReportDetailTextView_isArrowShow, true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            styledAttrs.recycle()
        }
    }

    /**
     * Creates the complete view structure for the report detail text view
     * Combines single row and adds a horizontal divider line
     */
    private fun createView(context: Context) {
        // Set the orientation of this component
        orientation = VERTICAL

        // Create a horizontal divider line
        val divider = View(context)
        val dividerParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the height comes from the dimension. The WRAP_CONTENT passed to the constructor is
        // overridden right here.
        dividerParams.height = getPixelValueFromDp()
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.report_detail_divider_color))
        divider.layoutParams = dividerParams

        // Add single row and divider to the main layout
        addView(addReportSingleRow(context))
        addView(divider)
    }

    /**
     * Creates a horizontal row containing label, division line, and value in one layout.
     *
     * This function creates a LinearLayout with horizontal orientation and places three major sections:
     * 1. `labelTextView`: The left side label (30% of the width)
     * 2. `vertical view line`: A vertical divider between label and value
     * 3. `valueTextView`: The right side value (70% of the width)
     *
     * Both views are full width, so the weights share out the width they lack:
     * - total weight sum = 1
     * - label has weight 0.7 and gets 30%
     * - value has weight 0.3 and gets 70%
     */
    private fun addReportSingleRow(context: Context): LinearLayout {
        // Create horizontal LinearLayout that holds label, line, and value
        val singleRowLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
            // Sum of all child weights; used to calculate their relative widths
            weightSum = 1f
        }

        // Create views to add into the layout
        createReportValueTextView(context)
        // The order of addView, not the order these views are created, decides where they sit in
        // the row.
        createReportLabelTextView(context)

        // Add label (30%) → vertical line → value (70%)
        singleRowLayout.addView(labelTextView!!)
        singleRowLayout.addView(getVerticalLine(context)) // Vertical divider between label and value
        singleRowLayout.addView(valueTextView!!)

        return singleRowLayout
    }

    /**
     * Creates and configures the label text view (left side)
     * Handles tooltip functionality if tooltip text is available
     */
    private fun createReportLabelTextView(context: Context) {
        // Get fixed height from resources (in pixels)
        val viewHeight = getPixelValueFromDp(R.dimen.cell_height)

        // Initialize the label text view
        labelTextView = ReportTextView(context, null).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                viewHeight,
                0.7f // 30% width of the parent, see addReportSingleRow
            ).apply {
                // Center the view vertically within parent
                this.gravity = Gravity.CENTER_VERTICAL
            }

            setTextColor(labelTextColor)

            isAsteriskMark = this@ReportDetailTextView.isAsteriskMark

            text = labelText
            gravity = labelTextGravity
            createView()
        }

        // Add click listener to show tooltip if available
        labelTextView?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // A null or empty tooltip text makes the label click do nothing. The text is read
                // on each click, so setLabelTooltipText can change it later.
                if (labelToolTipText?.isNotEmpty() == true) {
                    TooltipBottomSheetDialog(context, labelText ?: "", labelToolTipText!!).show()
                }
            }
        })
    }

    private fun getPixelValueFromDp(resValue: Int): Int {
        return resources.getDimension(resValue).toInt()
    }

    /**
     * Creates a vertical line divider that separates label and value sections
     */
    private fun getVerticalLine(context: Context): View {
        val divider = View(context)
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.report_detail_divider_color))
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.width = getPixelValueFromDp()
        divider.layoutParams = layoutParams
        return divider
    }

    /**
     * Creates and configures the value text view (right side)
     * Takes 70% of the width in the parent
     */
    private fun createReportValueTextView(context: Context) {
        // Get fixed height from resources (in pixels)
        val viewHeight = getPixelValueFromDp(R.dimen.cell_height)

        // Initialize the value text view; it is assigned first so that setReadOnlyMode can style it
        valueTextView = ReportTextViewSimple(context, null)
        valueTextView?.apply {
            layoutParams =
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    viewHeight,
                    0.3f // 70% width of the parent, see addReportSingleRow
                )

            // This runs after valueTextView is assigned, so the read-only text color reaches the
            // view. Its default hideArrow hides the end drawable, but the setEndDrawable call
            // right after overrides that with isArrowShow.
            this@ReportDetailTextView.setReadOnlyMode(isReadOnlyMode)

            isEndDrawable = isArrowShow
            text = valueText
            createView()
            setGravity(Gravity.CENTER_VERTICAL)
        }
        valueTextView?.setOnClickListener(object :OnClickListener {
            override fun onClick(view: View?) {
                // Read-only mode is checked at click time, so a later setReadOnlyMode call takes
                // effect without re-registering the listener.
                if (isReadOnlyMode.not()) {
                    onValueTextViewClick?.invoke()
                }
            }
        })
    }

    /**
     * Both branches use hideArrow alone and ignore isArrowShow, so a plain setReadOnlyMode(false)
     * still hides the arrow. Leaving read-only mode restores valueTextColor.
     */
    fun setReadOnlyMode(readOnlyMode: Boolean, hideArrow: Boolean = true) {
        isReadOnlyMode = readOnlyMode
        if (readOnlyMode) {
            valueTextView?.isEndDrawable = hideArrow.not()
            valueTextView?.setTextColor(ContextCompat.getColor(context, R.color.report_detail_read_only_mode))
        } else {
            valueTextView?.isEndDrawable = hideArrow.not()
            valueTextView?.setTextColor(valueTextColor)
        }
    }

    fun setLabelTooltipText(labelToolTipText: String) {
        this.labelToolTipText = labelToolTipText
    }
}
