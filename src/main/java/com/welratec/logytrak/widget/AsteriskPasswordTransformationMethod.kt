/*
 * Masks a password by wrapping the text in a sequence that takes its length from the source but
 * answers '*' for every character. No typed character is ever shown, even briefly; a 5-character
 * entry shows "*****".
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Hides a password as one '*' per character, with no last-character preview.
 */
class AsteriskPasswordTransformationMethod(context: Context) : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View?): CharSequence {
        return AsteriskCharSequence(source)
    }

    private class AsteriskCharSequence(private val source: CharSequence) : CharSequence {
        override val length: Int
            get() = source.length

        override fun get(index: Int): Char = '*'

        /**
         * Only the span length matters, e.g. subSequence(1, 4) gives "***".
         */
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            "*".repeat(endIndex - startIndex)

        override fun toString(): String = "*".repeat(length)
    }
}
