/*
 * Extends RecyclerView to switch between the list and an empty view according to the adapter's
 * item count. The empty view comes either from setEmptyView or from an emptyViewId XML attribute,
 * which is looked up in the parent once the view is attached to a window. setAdapter moves a
 * single shared data observer onto each new adapter. That observer re-runs the check on change,
 * insert and remove notifications.
 */
package com.welratec.report.overview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welratec.report.R

class BaseRecyclerView : RecyclerView {
    /**
     * Resource id read from the emptyViewId attribute; 0 means none, so onAttachedToWindow skips
     * the lookup.
     */
    private var idView: Int = 0
    private var mEmptyView: ViewGroup? = null

    internal val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            checkEmptyView()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            checkEmptyView()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            checkEmptyView()
        }
    }

    /**
     * Does nothing until an empty view exists. With a null adapter or zero items the empty view
     * becomes VISIBLE and this list GONE; with at least one item it is the reverse.
     */
    internal fun checkEmptyView() {
        if (mEmptyView != null) {
            if (adapter != null && adapter!!.itemCount != 0) {
                if (mEmptyView != null) {
                    mEmptyView!!.visibility = View.GONE
                }
            } else {
                if (mEmptyView != null) {
                    mEmptyView!!.visibility = View.VISIBLE
                }
            }
            if (adapter != null && adapter!!.itemCount != 0) {
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * Moves the observer from the old adapter to the new one, so only the current adapter's
     * changes toggle the empty view, and shows the empty view or the list for the new adapter.
     */
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        val oldAdapter = getAdapter()
        super.setAdapter(adapter)

        oldAdapter?.unregisterAdapterDataObserver(observer)

        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer)
        }
        checkEmptyView()
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    fun setEmptyView(view: ViewGroup) {
        this.mEmptyView = view
        checkEmptyView()
    }

    /**
     * Only the two constructors that take attributes call this, so the context-only constructor
     * sets no layout manager and reads no empty-view id.
     */
    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.BaseRecyclerView, 0, 0)
            try {
                idView = array.getResourceId(R.styleable.BaseRecyclerView_emptyViewId, 0)
            } finally {
                array.recycle()
            }
        }

        layoutManager = LinearLayoutManager(context)
        setHasFixedSize(true)
        overScrollMode = OVER_SCROLL_NEVER
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (idView != 0) {
            // Searches the parent's subtree, so the empty view must sit under the same parent and
            // be a ViewGroup; the result replaces any view passed to setEmptyView.
            mEmptyView = (parent as ViewGroup).findViewById<View>(idView) as ViewGroup?
        }
    }
}
