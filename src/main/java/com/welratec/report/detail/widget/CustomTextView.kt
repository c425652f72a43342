package com.welratec.report.detail.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.report.utils.RenameLabelUtility

/**
 * This class is custom textview which overriding setter text.
 * The text is replaced by its rename label and can be marked with a red asterisk.
 * */

open class CustomTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {
    /**
     * The flag is read only on the next setText. Changing it does not restyle text already shown.
     */
    var isAsteriskMark = false
    /**
     * it will set the rename label of the text, with the asterisk mark if enabled
     * */
    override fun setText(
        text: CharSequence?,
        type: BufferType?
    ) {
        // Null is shown as empty text. Any spans in the given text are lost in the relabeling.
        super.setText(enableAsteriskMark(RenameLabelUtility.getLabel("${text ?: ""}")), type)
    }

    private fun enableAsteriskMark(text: CharSequence?): CharSequence? {
        return if(text != null && isAsteriskMark){
            try {
                // Only the last character is coloured. For example, "Name" becomes "Name *" with
                // red covering 5..6.
                val mSpan = SpannableString("$text *")
                mSpan.setSpan(
                    ForegroundColorSpan(Color.RED),
                    mSpan.length-1,
                    mSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mSpan
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure, the unmarked text is shown.
                text
            }
        } else text
    }

    /**
     * it will format the rename label of [normalString] with [spannableString] and colour that part black
     * */
    fun spannableEstDistance(normalString: String, spannableString: String) {
        // The relabeled string is used as a format pattern. If spannableString is not found in the
        // result, start is -1 and setSpan throws.
        val text: CharSequence = String.format(RenameLabelUtility.getLabel(normalString), spannableString)
        var spanText = SpannableString(text)
        val start: Int = text.indexOf(spannableString)
        val end: Int = start + spannableString.length
        spanText.setSpan(
            ForegroundColorSpan(Color.BLACK),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Calling super skips the relabeling and asterisk in this class's setText.
        super.setText(spanText, BufferType.SPANNABLE)
    }
}
