/*
 * Shows filter choices as checkbox rows and tracks what is picked. In single-selection mode one
 * chosen id is kept per filter kind, and the global Constant.FILTER_TAG, read at bind time and
 * again at click time, decides which of the four ids a row is compared with or updates. In
 * multi-selection mode each item's own isCheck flag holds the state. Each check change updates
 * that state, then reports to the registered listener. Rows are loaded through addItems, and the
 * chosen ids are read back as strings.
 */
package com.welratec.logytrak.adapter

import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.constant.Constant
import com.welratec.logytrak.model.FilterItems
import com.welratec.logytrak.widget.CustomCheckBox

class InvoiceFilterAdapter : BaseRecyclerAdapter<FilterItems>() {
    private var onInvoiceCompanyChanged: OnInvoiceCompanyChanged? = null
    /**
     * Every selected id starts at 0, the id of the "All" row, so in single mode the All row shows
     * as checked before any tap.
     */
    private var selectedCompanyId = 0
    private var selectedTransporterId = 0
    private var selectedSourceId = 0
    private var selectedDestId = 0
    private var isSingleSelection = true
    fun setSingleSelection(isSingleSelection: Boolean) {
        this.isSingleSelection = isSingleSelection
    }

    override fun populateItem(itemView: View, item: FilterItems, position: Int) {

        // The old listener is removed before isChecked is set, so restoring a recycled row's state
        // doesn't fire the callback of the item the row showed before.
        itemView.findViewById<CustomCheckBox>(R.id.ch_main).setOnCheckedChangeListener(null)
        itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = item.name
        val filterTag = Constant.FILTER_TAG

        if(isSingleSelection) {
            when (filterTag) {
                "Source" -> {
                    itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked =
                        item.id == selectedSourceId
                }
                "Company" -> {
                    itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked =
                        item.id == selectedCompanyId
                }
                "Transporter" -> {
                    itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked =
                        item.id == selectedTransporterId
                }
                "Destination" -> {
                    itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked =
                        item.id == selectedDestId
                }
            }
        } else {
            itemView.findViewById<CustomCheckBox>(R.id.ch_main).isChecked = item.isCheck
        }

        itemView.findViewById<CustomCheckBox>(R.id.ch_main).setOnCheckedChangeListener(object:
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isSingleSelection) {
                    when (Constant.FILTER_TAG) {
                        "Source" -> {
                            selectedSourceId = item.id
                        }
                        "Company" -> {
                            selectedCompanyId = item.id
                        }
                        "Transporter" -> {
                            selectedTransporterId = item.id

                        }
                        "Destination" -> {
                            selectedDestId = item.id

                        }
                    }
                    // Rebinds every row so the item checked earlier under the same filter kind
                    // shows as unchecked.
                    notifyDataSetChanged()
                } else {
                    item.isCheck = isChecked
                }
                // Runs in both modes, after the state update, with the new checked value and the
                // item's id.
                onInvoiceCompanyChanged?.onInvoiceCompanyChanged(isChecked, position, item.id)
            }
        })
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_filter
    }

    /**
     * Each getter returns the stored id as text, where "0" means the All row or that nothing was
     * chosen yet for that kind.
     */
    fun getCompanyCheckItems(): String = selectedCompanyId.toString()
    fun getTransporterCheckItems(): String = selectedTransporterId.toString()
    fun getSourceCheckItems(): String = selectedSourceId.toString()
    fun getDestCheckItems(): String = selectedDestId.toString()

    override fun getItemCount(): Int {
        return getAll().size
    }

    fun setOnCompanyCheckChanged(onChildCheckChange: OnInvoiceCompanyChanged) {
        this.onInvoiceCompanyChanged = onChildCheckChange
    }

    interface OnInvoiceCompanyChanged {
        fun onInvoiceCompanyChanged(isChecked: Boolean, position: Int,id:Int)
    }

    fun addItems(filterItems: ArrayList<FilterItems>) {
        if (filterItems.size>1){
            // sortBy reorders the caller's ArrayList in place before it is added, so the caller
            // sees the new order too.
            filterItems.sortBy { it.name }
        }
        addAll(filterItems)
        // Prepend an "All" entry (id 0) unless the list already starts with one
        if (filterItems.size>0 && filterItems.get(0).id != 0){
            // Example: the input [B id 3, A id 7] is sorted to A, B and shown as All, A, B. An
            // empty input gets no All row.
            add(0,FilterItems("All",0))
        }
        notifyDataSetChanged()
        Log.e("TAG", "addItems: "+filterItems.size )
    }

    fun addOneItem(){
        add(0,FilterItems("All",0))
        notifyDataSetChanged()
    }


}
