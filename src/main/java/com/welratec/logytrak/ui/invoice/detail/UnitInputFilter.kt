package com.welratec.logytrak.ui.invoice.detail

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps the unit-of-measure text to letters, digits, spaces, '.' and '/' (for example "kg",
 * "m3" or "kg/l"). Any other typed or pasted character is dropped.
 */
class UnitInputFilter : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val kept = StringBuilder(end - start)
        for (i in start until end) {
            if (isAllowed(source[i])) {
                kept.append(source[i])
            }
        }
        // Null accepts the input unchanged.
        return if (kept.length == end - start) null else kept
    }

    private fun isAllowed(char: Char): Boolean =
        char.isLetterOrDigit() || char == ' ' || char == '.' || char == '/'
}
