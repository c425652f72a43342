/*
 * Shows a non-cancelable, searchable list dialog where the user picks one item.
 * SingleSelectionAdapter holds the items and the current selection id. The search view sends its
 * text to the adapter's filter, which keeps items whose name contains the query, ignoring case. A
 * click records the item's id, saves it in the adapter, calls onItemClick and dismisses, while the
 * back button and back press save the last recorded id instead. Every dismissal clears the query
 * and hides the keyboard, and addData supplies the items after construction.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.SingleSelectionAdapter
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.SingleSelectionItem
import com.welratec.logytrak.utility.Utility

class SingleSelectionDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {

    private lateinit var adapter: SingleSelectionAdapter
    /**
     * Holds the text form of the chosen item's id, "0" until addData or a click sets it.
     */
    private var selectedId: String = "0"
    var onItemClick: ((SingleSelectionItem) -> Unit)? = null

    init {
        setCancelable(false)
        setContentView(LayoutInflater.from(context).inflate(R.layout.lay_single_choice_selection, null))

        // The click handler reads adapter only when tapped, after init has assigned it below.
        findViewById<AppCompatImageButton>(R.id.btnBack)!!.setOnClickListener {
            adapter.setSaveData(selectedId)
            dismiss()
        }

        //Initiate recyclerview Adapter
        adapter = SingleSelectionAdapter()
        findViewById<RecyclerView>(R.id.rvData)!!.adapter = adapter
        findViewById<RecyclerView>(R.id.rvData)!!.layoutManager = LinearLayoutManager(context)

        //Search View
        findViewById<SearchView>(R.id.searchView)!!.setOnQueryTextListener(MySearchChangeListener())
        adapter.setFilterConsumer(object : BaseRecyclerAdapter.FilterConsumer<SingleSelectionItem> {
            override fun appliedFilter(model: SingleSelectionItem, query: CharSequence): Boolean {
                // Matches any item whose name contains the query, ignoring case.
                return model.name.contains(query, true)
            }
        })

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.RecyclerClick<SingleSelectionItem> {
            override fun onItemClick(position: Int, item: SingleSelectionItem) {
                // Stored as text so it can be compared with the checkId given to addData.
                selectedId = "${item.id}"
                adapter.setSaveData(selectedId)
                onItemClick?.invoke(item)
                dismiss()
            }

        })
    }

    /**
     * Scrolls to the first item whose id text equals checkId, ignoring case: with ids 3 and 7 and
     * checkId "7" it scrolls to position 1, and with no match it does not scroll.
     */
    fun addData(items: ArrayList<SingleSelectionItem>, checkId: String) {
        selectedId = checkId
        adapter.addData(items, selectedId)
        for (position in items.indices) {
            if (items[position].id.toString().equals(checkId, true)) {
                findViewById<RecyclerView>(R.id.rvData)!!.smoothScrollToPosition(position)
                break
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        adapter.setSaveData(selectedId)
        dismiss()
    }

    override fun dismiss() {
        // Setting the text to empty also passes empty text to the adapter filter through
        // onQueryTextChange.
        findViewById<SearchView>(R.id.searchView)!!.setQuery("", false)
        findViewById<SearchView>(R.id.searchView)!!.clearFocus()
        Utility.hideKeyboard(context, findViewById<SearchView>(R.id.searchView)!!)
        super.dismiss()
    }

    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            adapter.filter.filter(query)
            findViewById<SearchView>(R.id.searchView)!!.clearFocus()
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // A failed filter only prints its stack trace, and the change is still reported as
            // handled.
            try {
                adapter.filter.filter(newText)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return true
        }
    }

    fun setDialogTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.tvTitle)!!.text = title
    }

}
