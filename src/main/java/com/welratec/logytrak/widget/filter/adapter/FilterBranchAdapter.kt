/*
 * Shows filter branches as a checkbox list headed by an "All" row with id 0, in single- or
 * multi-selection mode. populateItem binds each row and routes checkbox changes through
 * updateListData, which keeps the "All" row and the branch rows consistent in both the displayed
 * list (getAll) and copyAll. getCheckItems and getCheckAllZeroItems turn the state into
 * comma-separated ids, and getCheckedCount counts those ids. Call setSingleSelection before items
 * are bound, because it decides whether rows show selectedBranchId or each item's isCheck.
 */
package com.welratec.logytrak.widget.filter.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.commons.singleClick
import com.welratec.logytrak.model.FilterItems
import com.welratec.logytrak.widget.CustomCheckBox

class FilterBranchAdapter(private val mContext: Context) : BaseRecyclerAdapter<FilterItems>() {
    private lateinit var onChildCheckChange: OnChildCheckBranchChange
    private var isSingleSelection = false
    private var selectedBranchId = 0
    override fun populateItem(itemView: View, item: FilterItems, position: Int) {
        // Clearing the listener first keeps the isChecked assignments below from firing the
        // listener left over from the row's previous item.
        itemView.findViewById<CustomCheckBox>(R.id.ch_main).setOnCheckedChangeListener(null)
        itemView.findViewById<AppCompatTextView>(R.id.tv_name).apply {
            text = item.name
        }
        // In single mode the tick comes only from selectedBranchId, and item.isCheck is ignored.
        if (isSingleSelection) {
            itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked =
                (item.id == selectedBranchId)
        } else {
            itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked = item.isCheck
        }
        itemView.findViewById<CustomCheckBox>(R.id.ch_main)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isSingleSelection) {
                    selectedBranchId = item.id
                    notifyDataSetChanged()
                } else {
                    item.isCheck = isChecked
                    // The displayed list is updated and redrawn first; the second pass over
                    // copyAll passes isCall = true, so the callback fires once per change.
                    updateListData(isChecked, item, getAll())
                    notifyDataSetChanged()
                    updateListData(isChecked, item, getCopyAll(), true)
                }
            }
        itemView.singleClick {
            if (isSingleSelection) {
                selectedBranchId = item.id
                notifyDataSetChanged()
                if (this::onChildCheckChange.isInitialized)
                    onChildCheckChange.onCheckBranchChild(true)
            } else {
                // Toggling the checkbox triggers the listener above, so row clicks and checkbox
                // taps share one path.
                itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked =
                    !item.isCheck
            }
        }
    }

    /**
     * Returns the index in copyAll of the first checked non-"All" entry, or 0 when none is
     * checked.
     */
    fun getSingleCheckPosition(): Int {
        for (i in 0 until copyAll.size) {
            if (copyAll[i].id != 0 && copyAll[i].isCheck)
                return i
        }
        return 0
    }

    fun getCheckedCount(): Int {
        // In single mode getCheckItems returns one id, so the count is 1 even when that id is 0.
        val checkedIds = getCheckItems().split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (!getCheckItems().equals("", ignoreCase = true)) checkedIds.size else 0
    }

    fun setSingleSelection(isSingleSelection: Boolean) {
        this.isSingleSelection = isSingleSelection
    }

    fun setOnChildCheckChange(onChildCheckChange: OnChildCheckBranchChange) {
        this.onChildCheckChange = onChildCheckChange
    }

    // A child change updates the "All" item (id 0); a change of "All" updates every item.
    private fun updateListData(
        bCheck: Boolean,
        fItem: FilterItems,
        myArrayList: ArrayList<FilterItems>,
        isCall: Boolean = false
    ) {
        if (fItem.id != 0) {
            // copyAll holds every branch plus the "All" row, hence the minus one: with "All" and 3
            // branches, 3 checked ids give 3 == 4 - 1, so "All" becomes checked.
            val areAllChecked: Boolean = (getCheckedCount() == (copyAll.size - 1))
            myArrayList.find { it.id == 0 }?.isCheck = areAllChecked
        } else {
            myArrayList.forEach { it.isCheck = bCheck }
        }
        if (this::onChildCheckChange.isInitialized && isCall) {
            onChildCheckChange.onCheckBranchChild(bCheck)
        }
    }

    /**
     * In multi mode this lists checked non-zero ids in copyAll order, for example "3,7", or
     * returns an empty string when none are checked.
     */
    fun getCheckItems(): String {
        val checkedIds = StringBuilder()
        if (isSingleSelection) {
            return selectedBranchId.toString()
        } else {
            for (items in copyAll)
                if (items.id != 0) {
                    if (items.isCheck) {
                        if (checkedIds.isNotEmpty())
                            checkedIds.append(",${items.id}")
                        else
                            checkedIds.append(items.id.toString())
                    }
                }
        }
        return checkedIds.toString()
    }

    fun getCheckAllZeroItems(): String {
        val checkedIds = StringBuilder()
        if (isSingleSelection)
            return selectedBranchId.toString()
        else
            for (items in copyAll) {
                // A checked id-0 entry yields "0" and ends the scan, so with "All" first and
                // checked the result is just "0".
                if (items.id == 0 && items.isCheck) {
                    checkedIds.append(items.id.toString())
                    break
                } else if (items.id != 0) {
                    if (items.isCheck) {
                        if (checkedIds.isNotEmpty())
                            checkedIds.append(",${items.id}")
                        else
                            checkedIds.append(items.id.toString())
                    }
                }
            }
        return checkedIds.toString()
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_filter
    }

    override fun getItemCount(): Int {
        return all.size
    }

    fun addItems(filterItems: ArrayList<FilterItems>) {
        if (filterItems.size > 1)
            filterItems.sortBy { it.name }

        this.addAll(filterItems)
        if (filterItems.size > 0)
            // "All" is only inserted when the first sorted item has a non-zero id, so a list that
            // already starts with id 0 is not given a second one.
            if (filterItems[0].id != 0) {
                this.add(
                    0,
                    FilterItems(
                        mContext.getString(R.string.all),
                        0,
                        isCheck = getCheckedCount() == copyAll.size
                    )
                )
            }
        notifyDataSetChanged()
    }

    fun removeOldSearch() {
        filter.filter("")
    }

    /**
     * The new id only changes what rows show while single selection is on.
     */
    fun setSelectedId(selectedBranchId: Int) {
        this.selectedBranchId = selectedBranchId
        notifyDataSetChanged()
    }

    fun isSingleSelection(): Boolean {
        return isSingleSelection
    }

    interface OnChildCheckBranchChange {
        fun onCheckBranchChild(isChecked: Boolean)
    }
}
