/*
 * A label view whose createView takes its text size and padding from dimension resources and keeps
 * it to two lines ending in an ellipsis. It shows an arrow at its end while isEndDrawable is set.
 */
package com.welratec.report.detail.core

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import com.welratec.report.R
import com.welratec.report.detail.widget.CustomTextView

class ReportTextView(context: Context, attrs: AttributeSet?) : CustomTextView(context, attrs) {
    var isEndDrawable = false
        set(value) {
            field = value
            // Assigning the flag updates the drawable at once, and createView applies it again
            // after setup.
            setTextViewEndDrawable(field)
        }

    fun createView() {
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPixelValueFromDp(R.dimen.report_detail_text_view_size).toFloat()
        )

        val padding = getPixelValueFromDp(R.dimen.report_detail_text_view_padding)
        setPadding(padding, 0, padding, 0)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        setTextViewEndDrawable(isEndDrawable)
    }

    private fun getPixelValueFromDp(dimenResourceId: Int): Int {
        // getDimension already gives pixels for the display, and toInt drops the fraction, so
        // 12.75 becomes 12.
        return (resources.getDimension(dimenResourceId)).toInt()
    }

    private fun setTextViewEndDrawable(isEndDrawable: Boolean) {
        if (isEndDrawable)
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0)
        else
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 , 0)
    }
}
