/*
 * A form row made of a label on the left, a thin vertical divider and an editable value on the
 * right, with a horizontal divider underneath, all configured from XML attributes. Construction
 * first reads the styled attributes into private fields and only then builds the child views from
 * those fields. After construction, each setter stores its value and also pushes it to the
 * matching child view. Typed text flows the other way: an internal text watcher forwards every
 * event to the watcher passed to setTextWatcher, limits decimal input to a single separator and
 * stores the trimmed text as the value. Tapping the label opens a tooltip dialog when tooltip text
 * is set.
 */
package com.welratec.report.detail.componentes

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.welratec.report.R
import com.welratec.report.detail.core.ReportEditText
import com.welratec.report.detail.core.ReportTextView
import com.welratec.report.detail.widget.TooltipBottomSheetDialog

import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class ReportDetailEditText(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    /**
     * Both child views are assigned in the constructor, but they stay public and nullable, so
     * every setter below checks them before use.
     */
    var labelTextView: ReportTextView? = null
    var valueEditText: ReportEditText? = null

    private var labelTooltipBackground: Int = 0
    private var labelText: String? = null
    private var labelToolTipText: String? = null
    private var labelToolTipTextColor: Int = 0
    private var valueText: String? = null
    private var labelTextColor: Int = 0
    private var valueTextColor: Int = 0
    private var length: Int = 0
    private var lines: Int = 1
    private var inputType: Int = 0
    private var hint: String? = null
    private var labelTextGravity: Int = 0
    private var isEditable: Boolean = true
    private var decimal: Boolean = false
    private var isAsteriskMark: Boolean = false
    /**
     * Optional outside listener. The internal watcher reads this field at each event, so it can be
     * set at any time after construction, and setting it again replaces the earlier one.
     */
    private var valueTextWatcher: TextWatcher? = null
    /**
     * Decimal separator of the default locale, filled only in decimal mode. For example it is ","
     * under a locale that writes 3,5 and "." under one that writes 3.5.
     */
    private var defaultSeperator: String? = null

    /**
     * getDimension already returns pixels, and toInt truncates the result, so a 1.5 px dimension
     * gives 1.
     */
    private fun getPixelValueFromDp(): Int {
        return resources.getDimension(R.dimen.view_divider_height).toInt()
    }

    /**
     * This block comes after every property declaration, so those defaults have already run. A
     * property declared below it would have its initializer overwrite the value read from the
     * attributes.
     */
    init {
        // Attributes must be read first, because createView copies these fields into the child
        // views.
        initializeAttributes(attrs)
        createView(context)
    }

    /**
     * fetch/initialize Attributes value
     */
    private fun initializeAttributes(attrs: AttributeSet?) {
        // Each read below falls back to the given default when the attribute is absent from the
        // XML.
        val attributesArray = getContext().obtainStyledAttributes(attrs, R.styleable.ReportDetailEditText)

        try {
            labelText = attributesArray.getString(R.styleable.ReportDetailEditText_labelText)
            labelToolTipText = attributesArray.getString(R.styleable.ReportDetailEditText_labelTooltipText)
            labelToolTipTextColor = attributesArray.getInt(
                R.styleable.ReportDetailEditText_labelTooltipTextColor,
                ContextCompat.getColor(getContext(), R.color.report_detail_label_tooltip_text_color)
            )
            labelTooltipBackground = attributesArray.getInt(
                R.styleable.ReportDetailEditText_labelTooltipBackground,
                ContextCompat.getColor(getContext(), R.color.report_detail_label_tooltip_background_color)
            )
            valueText = attributesArray.getString(R.styleable.ReportDetailEditText_valueText)
            labelTextColor = attributesArray.getColor(
                R.styleable.ReportDetailEditText_labelTextColor,
                ContextCompat.getColor(getContext(), R.color.report_detail_label_text_color)
            )
            labelTextGravity = attributesArray.getInt(
                R.styleable.ReportDetailEditText_labelTextGravity,
                android.view.Gravity.CENTER_VERTICAL
            )

            valueTextColor = attributesArray.getColor(
                R.styleable.ReportDetailEditText_valueTextColor,
                ContextCompat.getColor(getContext(), R.color.report_detail_value_text_color)
            )

            length = attributesArray.getInt(
                R.styleable.ReportDetailEditText_length,
                100
            )

            hint = attributesArray.getString(R.styleable.ReportDetailEditText_hint)
            inputType = attributesArray.getInt(R.styleable.ReportDetailEditText_inputType, 1)

            isEditable = attributesArray.getBoolean(R.styleable.ReportDetailEditText_isEditable, true)

            isAsteriskMark = attributesArray.getBoolean(R.styleable.ReportDetailEditText_labelAsteriskMark, false)
            lines = attributesArray.getInt(R.styleable.ReportDetailEditText_lines, 1)

            decimal = attributesArray.getBoolean(R.styleable.ReportDetailEditText_isDecimal, false)

        } catch (e: Exception) {
            // If a read throws, the fields not yet reached keep their declared defaults and
            // construction carries on.
            e.printStackTrace()
        } finally {
            // The typed array is recycled on every path, including after an exception, and must
            // not be read after this.
            attributesArray.recycle()
        }
    }

    /**
     * create EditText view , label and value area
     */
    private fun createView(context: Context) {
        // Vertical orientation stacks the row above the horizontal divider, in the order they are
        // added below.
        setOrientation(VERTICAL)
        var horizontalLine: View  = View(context)
        val layoutParams: LayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The height comes from the same divider dimension that sets the width of the vertical
        // line, so both lines are equally thick.
        layoutParams.height = getPixelValueFromDp()
        horizontalLine.setBackgroundColor(ContextCompat.getColor(context, R.color.report_detail_divider_color))
        horizontalLine.setLayoutParams(layoutParams)
        this.addView(addReportSingleRow(context))
        this.addView(horizontalLine)
    }

    private fun addReportSingleRow(context: Context): LinearLayout {
        var linearLayout: LinearLayout = LinearLayout(context)
        linearLayout.setOrientation(HORIZONTAL)
        linearLayout.setWeightSum(1f)
        // Both calls assign the child view fields, so they must run before the addView calls that
        // read those fields.
        createLabelTextView(context)
        createReportEditText(context)
        linearLayout.addView(labelTextView)
        linearLayout.addView(getVerticalLine(context))
        linearLayout.addView(valueEditText)
        return linearLayout
    }

    private fun createLabelTextView(context: Context) {
        // In single-line mode the label gets the same fixed cell height as the value field, so the
        // two line up.
        var labelTextViewHeightInPx = getPixelValueFromDp(R.dimen.cell_height)
        labelTextView = ReportTextView(context, null)
        if (lines == 1) {
            // Both views are full width, so the weights 0.7 and 0.3 share out the width they lack:
            // the label ends up with 30% and the value with 70% of the row.
            val layoutParams: LayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, labelTextViewHeightInPx, 0.7F)
            layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL
            labelTextView?.setLayoutParams(layoutParams)
        } else {
            // In multi-line mode the label wraps its content and gets a top margin, so it stays
            // beside the first line of the growing value field.
            val layoutParams: LayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7F)
            var spacing = getPixelValueFromDp(R.dimen.report_detail_edit_text_label_margin)
            layoutParams.setMargins(0, spacing, 0, 0)
            labelTextView?.setLayoutParams(layoutParams)
        }

        labelTextView?.setTextColor(labelTextColor)
        labelTextView?.isAsteriskMark = isAsteriskMark
        labelTextView?.setText(labelText)
        labelTextView?.setGravity(labelTextGravity)
        labelTextView?.createView()

        //show tooltip
        labelTextView?.setOnClickListener(object: View.OnClickListener {
            // The tooltip text is read at click time, so a later setLabelTooltipText call takes
            // effect without rebuilding the view.
            override fun onClick(v: View?) {
                // The dialog opens only for a non-empty tooltip text; a missing label shows as empty.
                if (labelToolTipText.isNullOrEmpty().not()) {
                    TooltipBottomSheetDialog(context, labelText ?: "", labelToolTipText!!).show()
                }
            }
        })

    }

    /**
     * Same pixel conversion and truncation as the no-argument overload, but for any dimension
     * resource.
     */
    private fun getPixelValueFromDp(dimenResourceId: Int): Int {
        return resources.getDimension(dimenResourceId).toInt()
    }

    /**
     * Set the watcher that receives the text changes of valueEditText
     */
    fun setTextWatcher(valueTextWatcher: TextWatcher) {
        this.valueTextWatcher = valueTextWatcher
    }

    private fun getVerticalLine(context: Context): View {
        var verticalLine: View  = View(context)
        // The width is replaced just below by the divider thickness, and MATCH_PARENT height makes
        // the line span the row.
        val layoutParams: LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.width = getPixelValueFromDp()
        verticalLine.setBackgroundColor(ContextCompat.getColor(context, R.color.report_detail_divider_color))
        verticalLine.setLayoutParams(layoutParams)
        return verticalLine
    }

    private fun createReportEditText( context: Context) {
        var valueEditTextHeightInPx = getPixelValueFromDp(R.dimen.cell_height)
        valueEditText = ReportEditText(context, null)
        // In single-line mode the field has a fixed cell height, is centred vertically and uses
        // the mapped attribute input type.
        if (lines == 1) {
            val layoutParams: LayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valueEditTextHeightInPx, 0.3F)
            valueEditText?.setLayoutParams(layoutParams)
            valueEditText?.setSingleLine(true)
            valueEditText?.setInputType(getInputType(inputType))
            valueEditText?.setGravity(android.view.Gravity.CENTER_VERTICAL)
        } else { //Multi line setup
            // In multi-line mode the field starts at one line, wraps instead of scrolling sideways
            // and grows up to the lines limit, with the same margin above and below.
            valueEditText?.setSingleLine(false)
            val layoutParams: LayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3F)
            var spacing = getPixelValueFromDp(R.dimen.report_detail_edit_text_label_margin)
            layoutParams.setMargins(0, spacing, 0, spacing)
            valueEditText?.setLayoutParams(layoutParams)
            valueEditText?.setInputType(getInputType(inputType))
            valueEditText?.gravity = 0
            valueEditText?.minLines = 1
            valueEditText?.setHorizontallyScrolling(false)

            // These calls run after the mapped type set two lines above, so the multi-line text
            // type replaces whatever input type the attribute asked for.
            valueEditText?.setRawInputType( InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
            valueEditText?.setInputType( InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT)
        }
        // In single-line mode lines is 1, so this only widens the field in multi-line mode.
        valueEditText?.maxLines = lines
        valueEditText?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        valueEditText?.length = length
        valueEditText?.hint = hint
        // A false isEditable attribute disables the field here. Only setIsEditable also changes
        // its text colour.
        valueEditText?.isEnabled = isEditable 
        valueEditText?.setTextColor(valueTextColor)
        valueEditText?.setEditTextLines(lines)
        if (decimal) {
            // Decimal mode replaces whichever input type was set earlier in this method with a
            // numeric decimal type.
            valueEditText?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            val instance = DecimalFormat.getInstance(Locale.getDefault()) as DecimalFormat
            val symbols = instance.decimalFormatSymbols
            defaultSeperator = symbols.decimalSeparator.toString()
        }

        valueEditText?.createView()
        // The internal watcher is the only one attached to the field. It passes events on to
        // valueTextWatcher and keeps valueText current.
        valueEditText?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (valueTextWatcher != null) {
                    valueTextWatcher?.beforeTextChanged(s, start, count, after)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (valueTextWatcher != null) {
                    valueTextWatcher?.onTextChanged(s, start, before, count)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // With "," as the separator, empty text accepts digits and ",". Once the text
                // reads "3," only digits are accepted, so "3,5" cannot gain a second comma.
                // Deleting the comma lets it be typed again.
                if (decimal) {
                    if (s.toString().contains(defaultSeperator.toString(), false)) {
                        valueEditText?.setKeyListener(DigitsKeyListener.getInstance("0123456789"))
                    } else {
                        valueEditText?.setKeyListener(DigitsKeyListener.getInstance("0123456789" + defaultSeperator))
                    }
                }
                if (valueTextWatcher != null) {
                    // The outside watcher runs before valueText is updated, so calling
                    // getValueText inside it still returns the previous value.
                    valueTextWatcher?.afterTextChanged(s)
                }

                // Keep the value without leading and trailing whitespace
                valueText = s.toString().trim { it <= ' ' }
            }
        })
    }

    fun getLabelText(): String? {
        return labelText
    }

    fun setLabelText(labelText: String) {
        this.labelText = labelText
        if (labelTextView != null) {
            labelTextView?.setText(labelText)
        }
    }

    fun getValueText(): String? {
        return valueText
    }

    fun setValueText(valueText: String) {
        // The field holds the text untrimmed until the value field next reports a change to the
        // internal watcher.
        this.valueText = valueText
        if (valueEditText != null) {
            valueEditText?.setText(valueText)
        }
    }

    fun getLabelTextColor(): Int {
        return labelTextColor
    }

    fun setLabelTextColor(labelTextColor: Int) {
        this.labelTextColor = labelTextColor
        if (labelTextView != null) {
            labelTextView?.setTextColor(labelTextColor)
        }
    }

    fun getValueTextColor(): Int {
        return valueTextColor
    }

    fun setValueTextColor(valueTextColor: Int) {
        this.valueTextColor = valueTextColor
        if (valueEditText != null) {
            valueEditText?.setTextColor(valueTextColor)
        }
    }

    public fun getLength(): Int {
        return length
    }

    public fun setLength(length: Int) {
        this.length = length
        if (valueEditText != null) {
            valueEditText?.length = length
        }
    }

    /**
     * Returns the raw attribute value as stored, not the InputType flags produced by the private
     * one-argument overload.
     */
    public fun getInputType(): Int {
        return inputType
    }

    public fun setInputType(inputType: Int) {
        this.inputType = inputType
        if (valueEditText != null) {
            // The raw value is stored, and the field receives its mapped form.
            valueEditText?.setInputType(getInputType(this.inputType))
        }
    }

    public fun getHint(): String? {
        return hint
    }

    public fun setHint(hint: String) {
        this.hint = hint
        if (valueEditText != null) {
            valueEditText?.setHint(hint)
        }
    }

    public fun getLabelTextGravity(): Int {
        return labelTextGravity
    }

    public fun setLabelTextGravity(labelTextGravity: Int) {
        this.labelTextGravity = labelTextGravity
        if (labelTextView != null) {
            labelTextView?.setGravity(labelTextGravity)
        }
    }

    public fun getIsEditable(): Boolean {
        return isEditable
    }

    public fun setIsEditable(isEditable: Boolean) {
        this.isEditable = isEditable
        if (valueEditText != null) {
            valueEditText?.setEnabled(isEditable)
        }
        // Turning editing on clears any entered text and sets black text, replacing the colour
        // from valueTextColor. The valueTextColor field itself keeps its old value.
        if (isEditable) {
            if (valueEditText != null) {
                valueEditText?.setText("")
            }
            if (valueEditText != null) {
                valueEditText?.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black))
            }

        } else {
            if (valueEditText != null) {
                // Turning editing off keeps the current text and only switches to the read-only
                // colour.
                valueEditText?.setTextColor(ContextCompat.getColor(getContext(), R.color.report_detail_read_only_mode))
            }
        }
    }

    /**
     * set label tooltip text
     * text will be displayed in tooltip dialog
     */
    public fun setLabelTooltipText(labelToolTipText: String){
        // Only the field is updated; the click listener on the label reads it when tapped.
        this.labelToolTipText = labelToolTipText
    }

    /** Input Filter class for decimal value */
    class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {

        /**
         * Each count minus one becomes the upper bound of a digit repetition. For example, counts
         * 5 and 3 give the bounds {0,4} and {0,2}.
         */
        private val mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // The match runs against the text as it would be after this edit. Returning "" drops
            // the input, and null keeps it unchanged.
            val matcher: Matcher = mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length))
            return if (!matcher.matches()) "" else null
        }
    }

    /**
     * Maps the attribute input type to the EditText input type,
     * other values are used as they are
     */
    private fun getInputType(textInputType: Int) : Int{
        var inputType = textInputType
        // Only three attribute values are translated. Any other value, including the default read
        // in initializeAttributes, is returned unchanged.
        when(textInputType) {
            12 -> {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD// number password
            }
            81 -> {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD// text password
            }
            91 -> {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD// visible password
            }
        }
        return inputType
    }
}
