/*
 * Fills each row for BaseRecyclerAdapter, where getContentLayoutResId names the row layout and
 * populateItem writes the violation name and its count as text.
 */
package com.welratec.logytrak.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.ViolationSummaryItem

class ViolationSummaryAdapter() : BaseRecyclerAdapter<ViolationSummaryItem>() {

    override fun getContentLayoutResId(): Int = R.layout.lay_violation_summary

    override fun populateItem(itemView: View, item: ViolationSummaryItem, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvViolationName).text = item.violationName
        itemView.findViewById<AppCompatTextView>(R.id.tvCount).text = item.count.toString()
        // The builder copies the whole name, range 0 to its length. minOf(2, str.length) keeps the
        // span end inside the text, so a one-letter name like "A" gets the span 0..1.
        val str = SpannableStringBuilder(item.violationName, 0, item.violationName.length)
        str.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            minOf(2, str.length),
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }
}
