/*
 * Lists SingleSelectionItem entries, each with a name and a radio button. A radio is checked only
 * when its item's id, turned into a string, equals selectedId. setSaveData and addData both change
 * selectedId and then rebind every row, so only the matching row shows as checked.
 */
package com.welratec.logytrak.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.SingleSelectionItem

class SingleSelectionAdapter : BaseRecyclerAdapter<SingleSelectionItem>() {
    /**
     * Compared as a string with item.id.toString(); for example, an item with id 5 is checked only
     * while selectedId is "5".
     */
    var selectedId = "0"

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_single_selection_item
    }

    override fun populateItem(itemView: View, item: SingleSelectionItem, position: Int) {
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.tvName).text = item.name
            findViewById<AppCompatRadioButton>(R.id.radioButton).isChecked = selectedId == item.id.toString()
        }
    }

    fun setSaveData(selectedId: String) {
        this.selectedId = selectedId
        notifyDataSetChanged()
    }

    fun addData(alData: ArrayList<SingleSelectionItem>, selectedId: String) {
        addAll(alData)
        this.selectedId = selectedId
        // Rebinds all rows after the items and the selection change together, so the radios
        // reflect the new selectedId.
        notifyDataSetChanged()
    }
}
