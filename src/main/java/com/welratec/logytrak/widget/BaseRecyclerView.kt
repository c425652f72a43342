/*
 * Wraps a RecyclerView with a vertical LinearLayoutManager and shows or hides a sibling empty view
 * depending on the item count. The empty view's id comes from the BaseRecyclerView styleable at
 * construction, and the view itself is looked up on attach. checkEmptyView runs on attach, on each
 * setAdapter, and on insert, remove and full-change notifications from the registered observer.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.R

class BaseRecyclerView : RecyclerView {

    /**
     * Kept so init can read styled attributes; it stays null with the one-argument constructor,
     * which leaves mEmptyViewId at 0.
     */
    private var mAttrs: AttributeSet? = null
    private var mEmptyView: ViewGroup? = null
    private var mEmptyViewId: Int = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mAttrs = attrs
        init(context)
    }

    private fun init(mContext: Context?) {
        layoutManager = LinearLayoutManager(mContext)
        setHasFixedSize(true)
        overScrollMode = View.OVER_SCROLL_NEVER
        // With no attrs the lookup finds nothing, so the id falls back to the default 0.
        val a = context.theme.obtainStyledAttributes(mAttrs, R.styleable.BaseRecyclerView, 0, 0)
        try {
            // First attribute of the styleable: id of the view shown when the list is empty
            mEmptyViewId = a.getResourceId(0, 0)
        } finally {
            a.recycle()
        }
    }

    internal fun checkEmptyView() {
        // Shown when there is no adapter or it has zero items; if no empty view was resolved, both
        // branches do nothing.
        if (adapter == null || adapter!!.itemCount == 0) {
            mEmptyView?.visibility = View.VISIBLE
        } else {
            mEmptyView?.visibility = View.GONE
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        val oldAdapter = getAdapter()
        super.setAdapter(adapter)
        // The observer moves to the new adapter, so the old one can no longer toggle the empty
        // view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer)
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer)
        }
        checkEmptyView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resolved on attach, once the parent exists, by searching the parent's subtree; an id of
        // 0 skips the lookup and keeps any earlier view.
        if (mEmptyViewId != 0) mEmptyView = (parent as ViewGroup).findViewById<ViewGroup>(mEmptyViewId)
        checkEmptyView()
    }

    /**
     * Besides setting the adapter and attaching, only these three events re-check emptiness.
     * Range-changed and moved events keep the item count.
     */
    private val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            checkEmptyView()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            checkEmptyView()
        }

        override fun onChanged() {
            super.onChanged()
            checkEmptyView()
        }
    }
}
