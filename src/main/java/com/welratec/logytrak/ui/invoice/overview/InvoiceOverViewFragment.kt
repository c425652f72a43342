/*
 * Shows a list of invoice overview rows and a full-screen dialog that filters them by company,
 * transporter, source and destination. populateItem sets up both lists and the observers, and it
 * asks the view model for the filter hierarchy unless the dialog was opened before. When the view
 * model's isSuccess turns true, the dialog opens. Checks in the dialog reach
 * onInvoiceCompanyChanged, which sets the ids. applyClick copies those ids into the view model and
 * requests the overview, and the result observer fills the list. The view model belongs to
 * InvoiceOverSummaryActivity, so its flags, ids and time range outlive this fragment's view.
 */
package com.welratec.logytrak.ui.invoice.overview

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.InvoiceFilterAdapter
import com.welratec.logytrak.adapter.InvoiceOverViewAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.base.Result
import com.welratec.logytrak.commons.makeToastForServerException
import com.welratec.logytrak.constant.Constant
import com.welratec.logytrak.model.FilterItems
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.ui.invoice.detail.InvoiceDetailActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import kotlinx.android.synthetic.main.filter_dialog.*
import kotlinx.android.synthetic.main.fragment_trip_summary.*
import java.util.Calendar

/**
 * Row taps arrive through RecyclerClick and checks in the filter dialog through
 * OnInvoiceCompanyChanged.
 */
class InvoiceOverViewFragment : BaseFragment(), BaseRecyclerAdapter.RecyclerClick<InvoiceOverViewItem>,
    InvoiceFilterAdapter.OnInvoiceCompanyChanged {
    private lateinit var viewModel: InvoiceViewModel
    /**
     * The adapter shows the list after search filtering, while invoiceList keeps the full result
     * so the sorting observer can reorder it and add it back.
     */
    private var adapterInvoiceOverView: InvoiceOverViewAdapter = InvoiceOverViewAdapter()
    private var invoiceList: ArrayList<InvoiceOverViewItem> = ArrayList()
    /**
     * Company entries, each holding its transporters (with their vehicles), sources and
     * destinations; every dialog tab is built from this list, and it is passed to the detail
     * screen.
     */
    var alInvoiceFilter: ArrayList<InvoiceInformationItem> = ArrayList()
    var alCompanyList: ArrayList<FilterItems> = ArrayList()
    var alTransporterList: ArrayList<FilterItems> = ArrayList()
    var alSourceList: ArrayList<FilterItems> = ArrayList()
    var alDestList: ArrayList<FilterItems> = ArrayList()
    var adapterFilter: InvoiceFilterAdapter = InvoiceFilterAdapter()
    /**
     * In these ids, 0 stands for the "All" entry and -1 means a reselection is required;
     * applyClick refuses to run while any of them is -1.
     */
    var companyId = 0
    var transporterId = 0

    var sourceId = 0
    var destId = 0
    /**
     * Comma-joined vehicle ids of the chosen transporter under the current company, e.g. vehicles
     * 3 and 9 give "3,9"; it is set to "0" when the transporter is "All".
     */
    var vehicleId: StringBuilder = StringBuilder()
    lateinit var dialog: AppCompatDialog
    private lateinit var panelSorting: View
    /**
     * Stays false until the first successful apply; until then, backing out of the dialog finishes
     * the activity instead of only closing the dialog.
     */
    private var isApplyClick = false
    /**
     * These three flags are set when an item is checked in that tab while a specific company is
     * chosen; later picking company 0 then sets the matching id to -1.
     */
    private var isFromDest = false
    private var isFromSource = false
    private var isFromTransporter = false
    private val TAG = "InvoiceOverViewFragment"

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        Utility.changeStatusBarColor((activity as BaseActivity), "#e623222c")
        recyclerView.setAdapter(adapterInvoiceOverView)
        recyclerView.setLayoutManager(LinearLayoutManager(mBaseActivity, LinearLayoutManager.VERTICAL, false))
        // The cast ties this fragment to InvoiceOverSummaryActivity; any other host throws
        // ClassCastException here.
        panelSorting = (activity as InvoiceOverSummaryActivity).findViewById(R.id.panelMoreFilter)
        // The view model is scoped to the activity, so isDialogOpen and the time range survive
        // when this fragment's view is recreated.
        viewModel =
            ViewModelProvider(mBaseActivity as InvoiceOverSummaryActivity)[InvoiceViewModel::class.java]
        Log.e(TAG, "populateItem: bool" + viewModel.isDialogOpen)
        Log.e(TAG, "populateItem: bool" + viewModel.mFromTime.value)
        Log.e(TAG, "populateItem: bool" + viewModel.mToTime.value)
        dialog = AppCompatDialog(mBaseActivity, R.style.FullScreenDialogFilter)
        dialog.setContentView(R.layout.filter_dialog)
        dialog.filterToolbar.inflateMenu(R.menu.menu_filter_apply)
        dialog.filterToolbar.title = getString(R.string.filter)
        adapterInvoiceOverView.setOnItemClickListener(this)
        // Search keeps overview rows whose vehicle contains the query and filter entries whose
        // name contains it, ignoring case in both.
        adapterInvoiceOverView.setFilterConsumer(BaseRecyclerAdapter.FilterConsumer { item, query -> item.vehicle.contains(query, true) })
        adapterFilter.setFilterConsumer(BaseRecyclerAdapter.FilterConsumer { item, query -> item.name.contains(query, true) })
        // "max" sorts by vehicle ascending and any other value descending; lists of 0 or 1 items
        // skip sorting but are still added back to the adapter.
        viewModel.mSortingType.observe(viewLifecycleOwner, { s ->
            if (s == "max") {
                Log.e("TAG", "populateItem: max")
                if (invoiceList.size > 1) {
                    invoiceList.sortBy { it.vehicle }
                }
            } else {
                Log.e("TAG", "populateItem: min")
                if (invoiceList.size > 1) {
                    invoiceList.sortByDescending { it.vehicle }
                }
            }
            adapterInvoiceOverView.addAll(invoiceList)
        })
        viewModel.mInvoiceFilterItemData.observe(viewLifecycleOwner, Observer {
            observeFilterData(it)
        })
        viewModel.mInvoiceOverViewData.observe(viewLifecycleOwner, Observer {
            observeInvoiceOverViewData(it)
        })
        // The filter hierarchy is fetched only before the dialog has ever been opened, so a
        // recreated view does not request it again.
        if (!viewModel.isDialogOpen) {
            getInvoiceFilterData()
        }
        // On success the loader is hidden and the dialog is opened once. isSuccess is reset to
        // false so that a value delivered again on re-observing does not reopen it, and it is also
        // reset when the dialog is already showing.
        viewModel.isSuccess.observe(viewLifecycleOwner, {
            if (it) {
                hideLoading()
                if (!dialog.isShowing) {
                    if (!viewModel.isDialogOpen) {
                        viewModel.isDialogOpen = true
                        dialog.show()
                        filterDialog()
                        viewModel.isSuccess.value = false
                    }
                }else{
                    viewModel.isSuccess.value = false
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search__three_dot_filter, menu)
        val item = menu.findItem(R.id.menu_search)
        val searchView: SearchView = item.actionView as SearchView

        Utility.setSearchViewTextColor(searchView)
        // Typing in the toolbar search goes through the same listener as the dialog's search, so
        // it narrows the filter list too.
        searchView.setOnQueryTextListener(MySearchChangeListener())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add -> {
                // Opens the detail screen in create mode and gives it the filter hierarchy for its
                // own choices.
                mBaseActivity?.let {
                    val intent = Intent(it, InvoiceDetailActivity::class.java)
                    intent.putExtra("invoiceFilterData", alInvoiceFilter)
                    intent.putExtra("isEditMode", false)
                    startActivity(intent)
                }
            }
            R.id.menu_filter -> {
                // Calling filterDialog again resets the dialog to the Company tab and rebuilds the
                // company list.
                dialog.show()
                filterDialog()
            }
            R.id.menu_more -> {
                if (panelSorting.visibility == View.GONE)
                    panelSorting.visibility = View.VISIBLE
                else
                    panelSorting.visibility = View.GONE
            }
        }
        // True is returned for every item, including ids not handled above.
        return true
    }

    override fun onItemClick(position: Int, item: InvoiceOverViewItem) {
        mBaseActivity?.let {
            // Only invoices whose dispatch time is still in the future open for editing; one
            // dispatched an hour ago shows the validation toast instead.
            if (item.dispatchTimeMillis > Calendar.getInstance().timeInMillis) {
                val intent = Intent(it, InvoiceDetailActivity::class.java)
                intent.putExtra("isEditMode", true)
                intent.putExtra("invoiceFilterData", alInvoiceFilter)
                intent.putExtra("invoiceOverViewData", item)
                startActivity(intent)
            } else
                makeToast(getString(R.string.invoice_record_not_update_validation_message))
        }
    }

    private fun filterDialog() {
        // Rewires the dialog each time it is shown. The Company tab is rechecked and the company
        // list rebuilt from alInvoiceFilter.
        adapterFilter.setOnCompanyCheckChanged(this)
        dialog.filterToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when (item!!.itemId) {
                    R.id.menu_apply -> applyClick(dialog)
                }
                // Returning false leaves the click unconsumed after applyClick has run.
                return false
            }

        })
        dialog.filterToolbar.setNavigationOnClickListener {
            // Before the first apply there is no data to fall back to, so the back arrow leaves
            // the activity.
            if (isApplyClick)
                dialog.dismiss()
            else
                mBaseActivity?.finish()
        }
        Utility.setSearchViewTextColor(dialog.searchView)
        Utility.setSearchViewCloseColor(requireContext(), dialog.searchView)
        dialog.searchView.setOnQueryTextListener(MySearchChangeListener())
        dialog.rbCompany.isChecked = true
        // Constant.FILTER_TAG is global state that tells onInvoiceCompanyChanged which id a check
        // sets, so it must change together with the active tab.
        Constant.FILTER_TAG = "Company"
        dialog.recyclerFilter.layoutManager = LinearLayoutManager(activity)
        dialog.recyclerFilter.adapter = adapterFilter

        alCompanyList.clear()
        for (i in alInvoiceFilter.indices) {
            val filterItems = FilterItems(
                alInvoiceFilter[i].company,
                alInvoiceFilter[i].companyId
            )
            alCompanyList.add(filterItems)
        }
        adapterFilter.addItems(alCompanyList)

        // Switching tabs clears the search query first, so the new list is not shown pre-filtered
        // by the old text.
        dialog.rgGrpFilter.setOnCheckedChangeListener { _, checkedId ->
            dialog.searchView.setQuery("", false)
            dialog.searchView.clearFocus()
            when (checkedId) {
                R.id.rbCompany -> {
                    Constant.FILTER_TAG = "Company"
                    if (alCompanyList.isNotEmpty()) alCompanyList.removeAt(0)
                    adapterFilter.addItems(alCompanyList)
                }
                R.id.rbTransporter -> {
                    Constant.FILTER_TAG = "Transporter"
                    // With company 0 the Transporter tab offers only "All". Otherwise it lists the
                    // matching company's transporters, each carrying its vehicles as child items.
                    showLoading()
                    alTransporterList.clear()
                    if (companyId == 0) {
                        alTransporterList.add(FilterItems("All", 0))
                    } else {
                        for (i in alInvoiceFilter.indices) {
                            if (companyId == alInvoiceFilter[i].companyId) {
                                if (alInvoiceFilter[i].alTransporter.size > 0) {
                                    alTransporterList.clear()
                                    for (j in alInvoiceFilter[i].alTransporter.indices) {
                                        val filterItems = FilterItems(
                                            alInvoiceFilter[i].alTransporter[j].name,
                                            alInvoiceFilter[i].alTransporter[j].id
                                        )
                                        for (k in alInvoiceFilter[i].alTransporter[j].alVehicle.indices) {
                                            filterItems.filterItemsList.add(
                                                FilterItems(
                                                    alInvoiceFilter[i].alTransporter[j].alVehicle[k].name,
                                                    alInvoiceFilter[i].alTransporter[j].alVehicle[k].id
                                                )
                                            )
                                        }
                                        alTransporterList.add(filterItems)
                                    }
                                } else {
                                    // A company with no transporters gets only "All", with
                                    // transporterId 0 and vehicleId "0", which is the same result
                                    // applyClick produces for 0.
                                    alTransporterList.add(FilterItems("All", 0))
                                    transporterId = 0

                                    /* id for all*/
                                    vehicleId = StringBuilder()
                                    vehicleId.append("0")
                                }
                            }
                        }
                    }
                    // The loader stays up for a fixed 200 ms before the new entries replace the
                    // filter list.
                    Handler().postDelayed({
                        hideLoading()
                        adapterFilter.addItems(alTransporterList)
                    }, 200)
                }
                R.id.rbSource -> {
                    Constant.FILTER_TAG = "Source"
                    showLoading()
                    // Same pattern as Transporter but without vehicles; here the list is cleared
                    // only inside the branches, so if no company matches companyId it keeps its
                    // previous entries.
                    if (companyId == 0) {
                        alSourceList.clear()
                        alSourceList.add(FilterItems("All", 0))
                    } else {
                        for (i in alInvoiceFilter.indices) {
                            if (companyId == alInvoiceFilter[i].companyId) {
                                if (alInvoiceFilter[i].alSource.size > 0) {
                                    alSourceList.clear()
                                    for (j in alInvoiceFilter[i].alSource.indices) {
                                        val filterItems = FilterItems(
                                            alInvoiceFilter[i].alSource[j].name,
                                            alInvoiceFilter[i].alSource[j].id
                                        )

                                        alSourceList.add(filterItems)
                                    }
                                } else {
                                    alSourceList.clear()
                                    alSourceList.add(FilterItems("All", 0))
                                    sourceId = 0
                                }
                            }
                        }
                    }
                    Handler().postDelayed({
                        hideLoading()
                        adapterFilter.addItems(alSourceList)
                    }, 200)
                }
                R.id.rbDestination -> {
                    Constant.FILTER_TAG = "Destination"
                    showLoading()
                    // Unlike the Source tab, the Destination list is cleared up front, so it ends
                    // up empty if no company matches companyId.
                    alDestList.clear()
                    if (companyId == 0) {
                        alDestList.clear()
                        alDestList.add(FilterItems("All", 0))
                    } else {
                        for (i in alInvoiceFilter.indices) {
                            if (companyId == alInvoiceFilter[i].companyId) {
                                if (alInvoiceFilter[i].alDestination.size > 0) {
                                    alDestList.clear()
                                    for (j in alInvoiceFilter[i].alDestination.indices) {
                                        val filterItems = FilterItems(
                                            alInvoiceFilter[i].alDestination[j].name,
                                            alInvoiceFilter[i].alDestination[j].id
                                        )

                                        alDestList.add(filterItems)
                                    }
                                } else {
                                    alDestList.clear()
                                    alDestList.add(FilterItems("All", 0))
                                    destId = 0
                                }
                            }
                        }
                    }
                    Handler().postDelayed({
                        hideLoading()
                        adapterFilter.addItems(alDestList)
                    }, 200)
                }
            }
        }
        // Cancelling the dialog with the back key follows the same rule as the toolbar's back
        // arrow.
        dialog.setOnCancelListener {
            if (isApplyClick)
                dialog.dismiss()
            else
                activity?.finish()
        }
    }

    private fun applyClick(dialog: AppCompatDialog) {
        // The checks run in order company, transporter, source, destination, so only the first id
        // that is -1 is reported and nothing is requested.
        if (companyId == -1) {
            Toast.makeText(mBaseActivity, "Please select company", Toast.LENGTH_LONG).show()
        } else if (transporterId == -1) {
            Toast.makeText(mBaseActivity, "Please select transporter", Toast.LENGTH_LONG).show()
        } else if (sourceId == -1) {
            Toast.makeText(mBaseActivity, "Please select source", Toast.LENGTH_LONG).show()
        } else if (destId == -1) {
            Toast.makeText(mBaseActivity, "Please select destination", Toast.LENGTH_LONG).show()
        } else {
            // "All" transporters always sends vehicle id "0", whatever vehicleId held before.
            if (transporterId == 0) {

                /* id for all*/
                vehicleId = StringBuilder()
                vehicleId.append("0")
            }
            // The ids are kept on the view model as strings. mFromTime and mToTime must already
            // hold values, because the !! below throws if either is null.
            viewModel.mCompanyID = companyId.toString()
            viewModel.mTransporterId = transporterId.toString()
            viewModel.mSourceID = sourceId.toString()
            viewModel.mDestinationID = destId.toString()
            viewModel.mVehicleID = vehicleId.toString()
            Log.e(
                "fragment",
                "applyClick: id and time" + viewModel.mCompanyID + " " + viewModel.mTransporterId + " " + viewModel.mSourceID + " " + viewModel.mDestinationID + " " + viewModel.mVehicleID + " " + viewModel.mFromTime.value!! + " " + viewModel.mToTime.value!!
            )
            getInvoiceOverViewData(
                companyId.toString(), transporterId.toString(), vehicleId.toString(),
                sourceId.toString(), destId.toString(), viewModel.mFromTime.value!!, viewModel.mToTime.value!!
            )
            // Set only on a successful apply, after the request has started.
            isApplyClick = true
            dialog.dismiss()
        }
        Log.e(
            TAG,
            "applyClick: $companyId $transporterId $sourceId $destId $vehicleId"
        )
    }

    /**
     * Shows the loader first. It is hidden by the isSuccess observer, or by the error branch of
     * observeFilterData.
     */
    private fun getInvoiceFilterData() {
        showLoading()
        context?.let {
            // Offline, no request is sent: the loader shown above is hidden and the user told so.
            if (NetworkMonitor(it).isConnected)
                viewModel.getFilterData()
            else {
                hideLoading()
                noInternetAvailable()
            }
        }
    }

    private fun getInvoiceOverViewData(
        companyID: String, transporterId: String, vehicleID: String,
        sourceID: String, destinationID: String, fromDateTime: Long, toDateTime: Long
    ) {
        // Hidden again by observeInvoiceOverViewData, or right away when offline; the fixed 0 is
        // passed through unchanged.
        showLoading()
        context?.let {
            if (NetworkMonitor(it).isConnected)
                viewModel.getInvoiceOverViewData(
                    companyID, transporterId, vehicleID, sourceID, destinationID, 0,
                    fromDateTime, toDateTime
                )
            else {
                hideLoading()
                noInternetAvailable()
            }
        }
    }

    private fun observeFilterData(it: Result<ArrayList<InvoiceInformationItem>>) {
        when (it) {
            is Result.Success -> {
                alInvoiceFilter.clear()
                alInvoiceFilter.addAll(it.data)
            }
            is Result.Error -> {
                hideLoading()
                mBaseActivity?.let { activity -> it.makeToastForServerException(activity) }
            }
        }
    }

    private fun observeInvoiceOverViewData(it: Result<ArrayList<InvoiceOverViewItem>>) {
        // The result is handled after a 1000 ms delay. Both the adapter and invoiceList are
        // cleared first, so an error leaves the list empty, and a success keeps invoiceList equal
        // to what the adapter shows.
        Handler().postDelayed({
            hideLoading()
            adapterInvoiceOverView.clear()
            invoiceList.clear()
            when (it) {
                is Result.Success -> {
                    adapterInvoiceOverView.addAll(it.data)
                    invoiceList.addAll(it.data)
                }
                is Result.Error -> {
                    mBaseActivity?.let { activity -> it.makeToastForServerException(activity) }
                }
            }
        }, 1000)
    }

    /**
     * id is the id of the checked item in whichever tab is active.
     */
    override fun onInvoiceCompanyChanged(isChecked: Boolean, position: Int, id: Int) {
        Log.e(TAG, "onInvoiceCompanyChanged: $isChecked")
        Log.e(TAG, "onInvoiceCompanyChanged: $id")
        Log.e(TAG, "onInvoiceCompanyChanged: $position")
        // Example: with company 5, checking transporter 7 sets isFromTransporter. Switching the
        // company to 0 then sets transporterId to -1 and empties vehicleId, so applyClick asks for
        // a transporter.
        when (Constant.FILTER_TAG) {
            "Company" -> {
                companyId = id
                if (companyId == 0 && isFromTransporter) {
                    transporterId = -1
                    vehicleId = StringBuilder()
                }
                if (companyId == 0 && isFromSource) {
                    this.sourceId = -1
                }
                if (companyId == 0 && isFromDest) {
                    this.destId = -1
                }
            }
            "Transporter" -> {
                // The id is taken whether the item was checked or unchecked, and isChecked only
                // affects the flag. vehicleId is rebuilt from that transporter's vehicles under
                // the current company and stays empty if none match.
                vehicleId = StringBuilder()
                transporterId = id
                for (i in alInvoiceFilter.indices) {
                    if (companyId == alInvoiceFilter[i].companyId) {
                        for (j in alInvoiceFilter[i].alTransporter.indices) {
                            if (transporterId == alInvoiceFilter[i].alTransporter[j].id) {
                                for (k in alInvoiceFilter[i].alTransporter[j].alVehicle.indices) {
                                    if (vehicleId.isNotEmpty())
                                        vehicleId.append("," + alInvoiceFilter[i].alTransporter[j].alVehicle[k].id)
                                    else
                                        vehicleId.append(alInvoiceFilter[i].alTransporter[j].alVehicle[k].id)
                                }
                            }
                        }
                    }
                }
                if (companyId != 0 && isChecked)
                    isFromTransporter = true
            }
            "Source" -> {
                // As with transporters, sourceId follows every check or uncheck; the flag needs a
                // specific company and a check.
                sourceId = id
                if (companyId != 0 && isChecked)
                    isFromSource = true
            }
            "Destination" -> {
                // destId follows the same rule as sourceId.
                destId = id
                if (companyId != 0 && isChecked)
                    isFromDest = true
            }
        }
    }

    /**
     * Lays this fragment out with the trip summary layout, whose recyclerView holds the invoice
     * rows.
     */
    override fun getContentLayoutResId(): Int = R.layout.fragment_trip_summary

    /**
     * The same listener serves the toolbar and dialog searches. Submitting filters only the
     * overview rows, while each text change filters both the rows and the dialog entries.
     */
    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            adapterInvoiceOverView.filter.filter(query)
            // Returning false lets the SearchView also run its default submit handling.
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            adapterInvoiceOverView.filter.filter(newText)
            adapterFilter.filter.filter(newText)
            // Returning true marks the change as handled by this listener.
            return true
        }

    }
}
