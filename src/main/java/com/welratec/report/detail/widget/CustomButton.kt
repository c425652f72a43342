package com.welratec.report.detail.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.welratec.report.utils.RenameLabelUtility

/**
 * This class is custom button which overriding setter text.
 * The text is replaced by its rename label.
 * */

open class CustomButton(context: Context, attrs: AttributeSet?) :
    AppCompatButton(context, attrs) {
    /**
     * it will set the rename label of the text. A null text stays null and shows nothing.
     * */
    override fun setText(
        text: CharSequence?,
        type: BufferType?
    ) {
        super.setText(text?.let { RenameLabelUtility.getLabel(it.toString()) }, type)
    }
}
