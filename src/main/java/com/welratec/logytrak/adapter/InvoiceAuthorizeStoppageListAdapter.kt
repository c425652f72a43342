/*
 * Lists the stoppages shown when authorizing an invoice, one row per stoppage, with the stoppage
 * name as its heading and a second line that joins geofence, expected arrival time and halt
 * duration.
 */
package com.welratec.logytrak.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.Stoppage

class InvoiceAuthorizeStoppageListAdapter :
    BaseRecyclerAdapter<Stoppage>() {
    override fun getContentLayoutResId(): Int {
        return R.layout.lay_invoice_authorize_stoppage_overview_item
    }

    override fun populateItem(itemView: View, item: Stoppage, position: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.tvAuthorizeStoppageType).text =
            item.stoppageName
        // Builds a line such as "Gate 2 • 10:30 • 15 min" by plain string interpolation, so a null
        // field would appear as the text null.
        itemView.findViewById<AppCompatTextView>(R.id.tvAuthorizeStoppageDetail).text =
            "${item.geofenceName} $BULLET_POINT_ESCAPE_CHARACTER ${item.expectedArrivalTime} $BULLET_POINT_ESCAPE_CHARACTER ${item.haltDuration}"
    }

    companion object {
        const val BULLET_POINT_ESCAPE_CHARACTER = "\u2022"
    }
}
