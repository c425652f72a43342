package com.welratec.logytrak.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.welratec.logytrak.R

class MyInputEditText : TextInputEditText {
    /**
     * 100 applies when the view is built without attrs. With attrs, a missing attribute gives
     * 1000.
     */
    private var iMax = 100

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFilter(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyFilter(context, attrs)
    }

    private fun applyFilter(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.MyInputEditText, 0, 0)
            try {
                // First attribute of the styleable: maximum text length
                iMax = a.getInt(0, 1000)
            } finally {
                a.recycle()
            }
        }
        // The character filter runs before the length limit.
        filters = arrayOf(
                filter,
                InputFilter.LengthFilter(iMax))
    }

    // Removes the listed special characters from the input
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        val blockedCharacters = "'\"%&<>\$\uffe5\u20b9\u20ac\"\\"
        for (i in start until end) {
            // On any match, source from start to end is returned without the blocked characters.
            // Typing a single "%" (start 0, end 1) inserts nothing.
            if (blockedCharacters.contains(source[i])) return@InputFilter source.subSequence(start, end).filterNot { blockedCharacters.contains(it) }
        }
        // Null accepts the input unchanged.
        null
    }
}
