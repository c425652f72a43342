/*
 * Sets up the invoice detail screen with a toolbar titled from resources and seeds the shared
 * InvoiceViewModel from the launching intent. The intent supplies the invoice information list and
 * an edit-mode flag. In edit mode the overview item is read from the intent; otherwise a blank one
 * is created. Seeding happens only while the overview LiveData is still null.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.ui.invoice.InvoiceViewModel

class InvoiceDetailActivity : BaseActivity() {

    private lateinit var mInvoiceViewModel: InvoiceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.invoice_information)

        // Activity-scoped, so it survives rotation. Its fields are taken from the intent only while
        // it holds no overview item, so a recreated screen keeps the edits made so far.
        mInvoiceViewModel = ViewModelProvider(this).get(InvoiceViewModel::class.java)

        intent?.takeIf { mInvoiceViewModel.mInvoiceOverViewItem.value == null }?.let {
            mInvoiceViewModel.mInvoiceInformationItem = it.getSerializableExtra("invoiceFilterData") as ArrayList<InvoiceInformationItem>
            mInvoiceViewModel.mIsEditMode = it.getBooleanExtra("isEditMode", false)

            if (mInvoiceViewModel.mIsEditMode) {
                // Edit mode expects the caller to have put an overview item under this key, while
                // a new invoice starts from an empty item; either way the value is now non-null,
                // which stops later reseeding.
                mInvoiceViewModel.mInvoiceOverViewItem.value = it.getSerializableExtra("invoiceOverViewData") as InvoiceOverViewItem
            } else {
                mInvoiceViewModel.mInvoiceOverViewItem.value = InvoiceOverViewItem()
            }
        }
    }
}
