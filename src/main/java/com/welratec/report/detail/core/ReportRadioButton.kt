/*
 * Radio button whose text size and horizontal padding come from report dimension resources,
 * applied only when createView is called after construction.
 */
package com.welratec.report.detail.core

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatRadioButton
import com.welratec.report.R

class ReportRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs) {

    fun createView() {
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPixelValueFromDp(R.dimen.report_detail_text_view_size).toFloat()
        )

        // The start padding is the gap between the button and its text.
        val padding = getPixelValueFromDp(R.dimen.report_detail_text_view_padding)
        setPadding(padding, 0, padding, 0)
    }

    /**
     * getDimension already returns pixels for the screen density; toInt truncates, e.g. 12.75
     * becomes 12.
     */
    private fun getPixelValueFromDp(dimenResourceId: Int): Int {
        return (resources.getDimension(dimenResourceId)).toInt()
    }
}
