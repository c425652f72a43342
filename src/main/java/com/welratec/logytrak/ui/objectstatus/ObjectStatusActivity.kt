/*
 * Shows a searchable list of object statuses loaded through InvoiceViewModel. On creation it
 * requests filter options. When they arrive, a FilterDialog opens, and applying it requests the
 * statuses that fill the adapter. Both requests report back through LiveData observers registered
 * in onCreate, and those observers hide the loading indicator. The search box then narrows the
 * loaded list through the adapter's filter.
 */
package com.welratec.logytrak.ui.objectstatus

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ObjectStatusAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.Result
import com.welratec.logytrak.commons.makeToastForServerException
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.model.ObjectStatusItem
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.BaseRecyclerView
import com.welratec.logytrak.widget.filter.FilterDialog

class ObjectStatusActivity : BaseActivity(),
    FilterDialog.FilterClickIntegration {

    private lateinit var searchView: SearchView
    private lateinit var adapter: ObjectStatusAdapter

    /**
     * Stays null until filter data loads successfully, so the filter menu item does nothing before
     * then; each later success replaces it with a new dialog.
     */
    private var filterDialog: FilterDialog? = null
    private lateinit var mInvoiceViewModel: InvoiceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_object_status)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.object_status)

        adapter = ObjectStatusAdapter()
        mInvoiceViewModel = ViewModelProvider(this).get(InvoiceViewModel::class.java)
        val rvObjectStatus: BaseRecyclerView = findViewById(R.id.rvObjectStatus)

        rvObjectStatus.adapter = adapter

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        adapter.setFilterConsumer(ObjectStatusFilterConsumer())
        // Both observers are bound to this activity's lifecycle and hide the loading indicator
        // that the request methods show.
        mInvoiceViewModel.mObjectStatusItem.observe(this) { observeObjectStatus(it) }
        mInvoiceViewModel.mInvoiceFilterItemData.observe(this) { observeFilterData(it) }

        // Starts the chain: filter data opens the dialog, and the dialog's apply callback requests
        // object statuses.
        getFilterData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search__three_dot_filter, menu)

        // The inflated menu also has more and add items; this screen hides both and keeps search
        // and filter.
        var menuItem: MenuItem = menu.findItem(R.id.menu_more)
        menuItem.isVisible = false

        menuItem = menu.findItem(R.id.menu_add)
        menuItem.isVisible = false

        menuItem = menu.findItem(R.id.menu_search)
        // The cast throws if the search item's action view is not a SearchView.
        searchView = menuItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search)

        Utility.setSearchViewTextColor(searchView)
        searchView.setOnQueryTextListener(MySearchChangeListener())
        return super.onCreateOptionsMenu(menu)
    }

    private fun observeObjectStatus(data: Result<ArrayList<ObjectStatusItem>>) {
        hideLoading()
        if (data is Result.Success) {
            adapter.addAll(data.data)
        } else if (data is Result.Error) {
            data.makeToastForServerException(this)
        }
    }

    private fun getObjectStatus(company: String, transporter: String, vehicleId: String) {
        // Loading is shown only after the connectivity check passes, so the offline branch needs
        // no hideLoading.
        if (NetworkMonitor(this).isConnected) {
            showLoading()
            // The view model receives vehicleId before transporter, the reverse of this method's
            // parameter order.
            mInvoiceViewModel.getObjectStatus(company, vehicleId, transporter)
        } else {
            noInternetAvailable()
        }
    }

    private fun observeFilterData(data: Result<ArrayList<InvoiceInformationItem>>) {
        hideLoading()
        if (data is Result.Success) {
            // The dialog is built with the downloaded items and shown at once, so it appears
            // automatically after the first load.
            filterDialog = FilterDialog(this, this, data.data)
            filterDialog?.show()
        } else if (data is Result.Error) {
            hideLoading()
            data.makeToastForServerException(this)
        }
    }

    private fun getFilterData() {
        // Loading is shown before the connectivity check, so the offline branch must hide it
        // again.
        showLoading()
        if (NetworkMonitor(this).isConnected)
            mInvoiceViewModel.getFilterData()
        else {
            hideLoading()
            noInternetAvailable()
        }
    }

    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            adapter.filter.filter(query)
            // Returning false leaves the submit to the SearchView's default handling; filtering
            // already happened on each text change.
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            adapter.filter.filter(newText)
            return true
        }
    }

    /**
     * The selections are passed on by position: companyIds becomes company, branchIds becomes
     * transporter and vehicleIds becomes vehicleId.
     */
    override fun onFilterApply(companyIds: String, branchIds: String, vehicleIds: String) {
        getObjectStatus(companyIds, branchIds, vehicleIds)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_filter) {
            filterDialog?.show()
        }
        // Returns true for every item, marking it handled without calling the superclass.
        return true
    }
}
