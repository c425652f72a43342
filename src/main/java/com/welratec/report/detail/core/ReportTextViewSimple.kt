/*
 * A two-line label that createView styles from dimension resources, with an optional arrow and an
 * optional red asterisk after the text. The arrow goes on the right for left-to-right layouts and
 * on the left otherwise. Both flags can be changed at any time because their setters act on the
 * current text or drawables. The asterisk is added only to the text present when the flag turns
 * on, so text set later appears without it.
 */
package com.welratec.report.detail.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.report.R

@SuppressLint("AppCompatCustomView")
class ReportTextViewSimple(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var isEndDrawable = false
        set(value) {
            field = value
            setTextViewEndDrawable(field)
        }

    var isAsteriskMark = false
        set(value) {
            field = value
            // True appends a red " *" unless the text already ends with one. False removes every
            // "*" in the text, including any in the label itself, and drops the text's spans.
            if(field) {
                if (!text.endsWith(" *")) enableAsteriskMark()
            }
            else
                text = text.toString().replace("*", "")
        }

    fun createView() {
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPixelValueFromDp(R.dimen.report_detail_text_view_size).toFloat()
        )
        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        val padding = getPixelValueFromDp(R.dimen.report_detail_text_view_padding)
        setPadding(padding, 0, padding, 0)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        setTextViewEndDrawable(isEndDrawable)
    }

    private fun getPixelValueFromDp(dimenResourceId: Int): Int {
        return (resources.getDimension(dimenResourceId)).toInt()
    }

    private fun setTextViewEndDrawable(isEndDrawable: Boolean) {
        if (isEndDrawable)
            // The direction comes from the resource configuration, not from the view's own
            // resolved direction. For right-to-left it puts a mirrored arrow in the left slot.
            if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR)
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0)
            else
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_rtl, 0, 0, 0)
        else
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 , 0)
    }

    private fun enableAsteriskMark() {
        val text = SpannableStringBuilder()
        try {
            text.append(this.text)
            text.append(" ")
            // start points just past the space, so for "Name" start is 5 and end is 6, and only
            // the "*" is colored.
            val start = text.length
            text.append("*")
            val end = text.length

            //Change text color
            text.setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            //show text
            setText(text)
        } catch (e: Exception) {
            // On failure the text keeps its previous value while the flag stays true.
            e.printStackTrace()
        }
    }
}
