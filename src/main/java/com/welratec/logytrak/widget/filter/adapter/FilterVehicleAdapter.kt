/*
 * A RecyclerView adapter that shows checkable filter entries, with an "All" entry (id 0) placed
 * first. Toggling a row updates that item and then either syncs the "All" entry or applies the
 * "All" state to every entry. This happens first in `all`, followed by a redraw, and then in
 * `copyAll`, where the registered listener is notified. Checked ids, the checked count and the
 * first checked position are all read from `copyAll`, ignoring id 0.
 */
package com.welratec.logytrak.widget.filter.adapter

import android.content.Context
import android.view.View
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.commons.singleClick
import com.welratec.logytrak.model.FilterItems
import kotlinx.android.synthetic.main.lay_filter.view.*

class FilterVehicleAdapter(private val mContext: Context) : BaseRecyclerAdapter<FilterItems>() {
    private var itemView: View? = null
    private var onChildCheckChange: OnChildCheckVehicleChange? = null

    override fun populateItem(itemView: View, item: FilterItems, position: Int) {
        this.itemView = itemView
        // Detach the listener before setting the checked state, so rebinding a recycled row does
        // not fire the previous item's handler.
        itemView.ch_main.setOnCheckedChangeListener(null)
        itemView.tv_name.text = item.name
        itemView.ch_main.isChecked = item.isCheck
        itemView.ch_main.setOnCheckedChangeListener { _, isChecked ->
            item.isCheck = isChecked
            // `all` is updated and redrawn without a callback, then `copyAll` is updated with the
            // callback, so the listener fires once per toggle.
            updateListData(isChecked, item, all, false)
            notifyDataSetChanged()
            updateListData(isChecked, item, copyAll, true)
        }
        // A row click toggles the checkbox, which runs the listener above.
        itemView.singleClick {
            itemView.ch_main.isChecked = !item.isCheck
        }
    }

    // Returns the first checked non-"All" index in `copyAll`, or 0 when none is checked.
    fun getSingleCheckVehiclePosition(): Int {
        val size: Int = copyAll.size
        for (i in 0 until size) {
            val filterItems: FilterItems = copyAll[i]
            if (filterItems.id != 0) {
                if (filterItems.isCheck) return i
            }
        }
        return 0
    }

    fun getCheckedCount(): Int {
        // With nothing checked the string is empty; splitting gives [""], which dropLastWhile
        // removes, so the size is 0. For "3,7" the size is 2.
        val checkItems = getCheckItems().split(",".toRegex()).dropLastWhile { it.isEmpty() }
        return if (getCheckItems().equals("0", ignoreCase = true)) {
            0
        } else {
            checkItems.size
        }
    }

    fun setOnChildCheckChange(onChildCheckChange: OnChildCheckVehicleChange) {
        this.onChildCheckChange = onChildCheckChange
    }

    fun removeOldSearch() {
        filter.filter("")
    }

    fun addItems(list: ArrayList<FilterItems>) {
        // Sorting happens before "All" is inserted, so "All" stays at index 0.
        if (list.size > 1)
            list.sortBy { it.name }
        addAll(ArrayList(list))
        if (list.size > 0) {
            if (list[0].id != 0) {
                // "All" starts checked when the checked count equals `copyAll` size, counted
                // before "All" is inserted.
                add(
                    0, FilterItems(
                        mContext.getString(R.string.all), 0,
                        isCheck = getCheckedCount() == copyAll.size
                    )
                )
            }
        }
        notifyDataSetChanged()
    }

    fun getCheckItems(): String {
        val checkedIds = StringBuilder()
        for (item in copyAll) {
            if (item.id != 0) {
                if (item.isCheck) {
                    // Ids are comma-joined, so checked ids 3 and 7 give "3,7".
                    if (checkedIds.isNotEmpty()) {
                        checkedIds.append(",${item.id}")
                    } else {
                        if (checkedIds.isEmpty()) checkedIds.append(item.id)
                    }
                }
            }
        }
        return checkedIds.toString()
    }

    private fun updateListData(
        bCheck: Boolean,
        fItem: FilterItems,
        myArrayList: ArrayList<FilterItems>,
        isCall: Boolean = false
    ) {
        if (fItem.id != 0) {
            // The "All" entry (id 0) is checked only when every other entry is checked
            myArrayList.find { it.id == 0 }?.isCheck = getCheckedCount() == copyAll.size - 1
        } else {
            // Toggling "All" gives every entry, including "All" itself, the same state.
            for (fItems in myArrayList) {
                fItems.isCheck = bCheck
            }
        }
        if (isCall)
            onChildCheckChange?.onCheckVehicleChild()
    }

    override fun getContentLayoutResId(): Int = R.layout.lay_filter

    interface OnChildCheckVehicleChange {
        fun onCheckVehicleChild()
    }
}
