package com.welratec.logytrak.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A check box that can be set from code without telling its checked-change listener.
 */
class CheckBoxWithNoEvent : AppCompatCheckBox {
    private var listener: CompoundButton.OnCheckedChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    /**
     * Sets the check state with the listener detached, then puts the listener back.
     */
    fun setCheckedNoEvent(checked: Boolean) {
        super.setOnCheckedChangeListener(null)
        isChecked = checked
        super.setOnCheckedChangeListener(listener)
    }
}
