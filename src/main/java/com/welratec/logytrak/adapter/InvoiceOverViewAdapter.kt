/*
 * Binds invoice overview rows in the lay_invoice_overview_item layout. Vehicle, company, invoice
 * number and dispatch time are shown as given, while source and destination fall back to "--" when
 * empty, so those two cells are never left blank.
 */
package com.welratec.logytrak.adapter

import android.view.View
import android.widget.TextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.InvoiceOverViewItem

class InvoiceOverViewAdapter: BaseRecyclerAdapter<InvoiceOverViewItem>() {
    override fun getContentLayoutResId(): Int {
        return R.layout.lay_invoice_overview_item
    }

    override fun populateItem(itemView: View, item: InvoiceOverViewItem, position: Int) {
        itemView.findViewById<TextView>(R.id.tvVehicleNumber).text=item.vehicle
        itemView.findViewById<TextView>(R.id.tvCompanyName).text=item.company
        itemView.findViewById<TextView>(R.id.tvInvoiceNumberr).text=item.invoiceNumber
        itemView.findViewById<TextView>(R.id.tvDispatchTime).text=item.dispatchTime
        // Only an exactly empty string gets the placeholder, so a value made of spaces is shown
        // unchanged.
        if (item.source == ""){
            itemView.findViewById<TextView>(R.id.tvSourceAdd).text="--"
        }else{
            itemView.findViewById<TextView>(R.id.tvSourceAdd).text=item.source
        }
        if (item.destination == ""){
            itemView.findViewById<TextView>(R.id.tvDestAdd).text="--"
        }else{
            itemView.findViewById<TextView>(R.id.tvDestAdd).text=item.destination
        }
    }
}
