/*
 * An AppCompat check box with no behaviour of its own; its three constructors pass straight to the
 * superclass for code or layout inflation.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * The check box of the filter lists.
 */
class CustomCheckBox : AppCompatCheckBox {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
