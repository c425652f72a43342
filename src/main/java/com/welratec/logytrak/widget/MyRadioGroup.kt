/*
 * Makes every Checkable descendant added through addView act as one radio group, even when it is
 * nested inside plain ViewGroups. Each one found gets a click listener that checks the clicked
 * view, unchecks all others, stores its id in checkedId and notifies the listener.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout

@Suppress("MemberVisibilityCanBePrivate")
class MyRadioGroup : ConstraintLayout {
    /**
     * Must be set with setOnCheckedChangeListener before any click, because reading an unset
     * lateinit throws.
     */
    lateinit var listener: OnCheckedChangedListener
    val mCheckable = ArrayList<View>()
    var checkedId = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        parseChild(child)
    }

    private fun parseChild(child: View?) {
        // A Checkable that is also a ViewGroup is not searched further, and children added to a
        // nested group after that group was added here are never registered.
        if (child is Checkable) {
            mCheckable.add(child)
            // This replaces any click listener the child already had.
            child.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    for (checkable in mCheckable) {
                        val c = checkable as Checkable
                        if (v === c) {
                            c.isChecked = true
                            checkedId = (c as View).id
                            listener.onCheckedChange(checkedId)
                        } else {
                            c.isChecked = false
                        }
                    }
                }
            })
        } else if (child is ViewGroup) {
            parseChildren(child)
        }
    }

    private fun parseChildren(child: ViewGroup?) {
        for (i in 0 until child!!.childCount) {
            this.parseChild(child.getChildAt(i))
        }
    }

    /**
     * checkedId keeps its last value and the listener is not notified.
     */
    fun unCheckAll() {
        for (checkable in mCheckable) {
            (checkable as Checkable).isChecked = false
        }
    }

    fun setOnCheckedChangeListener(onCheckedChangedListener: OnCheckedChangedListener) {
        listener = onCheckedChangedListener
    }

    interface OnCheckedChangedListener {
        fun onCheckedChange(checkedId: Int)
    }
}
