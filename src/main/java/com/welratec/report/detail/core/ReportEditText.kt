/*
 * An EditText for report input that strips restricted characters and caps its length; createView
 * applies the size, padding and cleared background and installs both filters, which the length
 * setter installs again.
 */
package com.welratec.report.detail.core

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText
import com.welratec.report.R
import com.welratec.report.detail.extra.BaseReportConstants

@SuppressLint("AppCompatCustomView")
class ReportEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    var length = 100
        set(value) {
            field = value
            // This replaces the whole filter array, so the character filter must be listed again;
            // the length filter comes second, so it counts characters after stripping.
            filters = arrayOf(inputFilter, InputFilter.LengthFilter(field))
        }
    /**
     * Returns null to accept the input unchanged when it has no restricted character; otherwise
     * returns the input without them, so pasting "a<b" inserts "ab".
     */
    private var inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            if (String(BaseReportConstants.restrictCharacter).contains(source[i].toString())) {
                return@InputFilter source.subSequence(start, end).filterNot { it in BaseReportConstants.restrictCharacter }
            }
        }
        null
    }

    fun createView() {
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPixelValueFromDp(R.dimen.report_detail_text_view_size).toFloat()
        )

        val padding = getPixelValueFromDp(R.dimen.report_detail_text_view_padding)
        setPadding(padding, 0 , padding , 0);
        filters = arrayOf(inputFilter, InputFilter.LengthFilter(length))
        background = null
    }

    private fun getPixelValueFromDp(dimenResourceId: Int): Int {
        return (resources.getDimension(dimenResourceId)).toInt()
    }

    fun setEditTextLines(editTextLines: Int) {
        this.setLines(editTextLines)
    }
}
