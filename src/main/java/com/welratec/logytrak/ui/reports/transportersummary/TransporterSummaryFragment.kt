/*
 * Shows a list of transporter summaries, lets the user search it by name and sort it by vehicle
 * count, and opens a trip report for a tapped transporter. Data arrives through event bus events
 * rather than being loaded here. Each list is saved in alTransporters, then sorted and pushed into
 * the adapter, and later sort events re-sort that saved copy. The host must be
 * TransporterSummaryActivity, which supplies the sort panel, the selected tab and the custom date
 * range.
 */
package com.welratec.logytrak.ui.reports.transportersummary

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.TransportSummaryAdapter
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.TransporterSummaryData
import com.welratec.logytrak.ui.reports.vehicletrip.VehicleTripSummaryActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.BaseRecyclerView
import com.welratec.logytrak.widget.Events
import org.greenrobot.eventbus.Subscribe
import java.io.Serializable

class TransporterSummaryFragment : BaseFragment(),
    BaseRecyclerAdapter.RecyclerClick<TransporterSummaryData> {

    private lateinit var adapter: TransportSummaryAdapter
    private lateinit var searchView: SearchView
    /**
     * Holds the last list received, unsorted, so that a sort event can rebuild the adapter from
     * the full data set.
     */
    private val alTransporters = ArrayList<TransporterSummaryData>()
    /**
     * This panel comes from the host activity, not from the fragment's layout, and the menu's more
     * item shows or hides it.
     */
    private lateinit var panelSorting: View

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        // Registers this fragment on the event bus so that the @Subscribe methods below receive
        // sorting and data events.
        useEventBus(true)
        adapter = TransportSummaryAdapter()

        requireView().findViewById<BaseRecyclerView>(R.id.rvTransporter).adapter = adapter
        adapter.onItemClickListener = this
        // Matches transporters by name for the search box
        adapter.filterConsumer = BaseRecyclerAdapter.FilterConsumer { item, query ->
            item.transporterName?.contains(query, true) == true
        }
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // TransporterSummaryActivity.
        panelSorting = (activity as TransporterSummaryActivity).findViewById(R.id.panelMoreFilter)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun getSortingType(event: Events.ActivityFragmentSortingType) {
        // The value "max" sorts by totalVehicle in ascending order, so counts 5, 2, 9 become 2, 5,
        // 9. Any other value gives descending order, 9, 5, 2.
        val sortedList: List<TransporterSummaryData> = if (event.sortingType == "max") {
            alTransporters.sortedBy { it.totalVehicle }
        } else {
            alTransporters.sortedByDescending { it.totalVehicle }
        }
        val list = ArrayList<TransporterSummaryData>()
        for (s in sortedList) list.add(s)
        // Clears the adapter and refills it, so the adapter shows exactly the newly sorted order.
        adapter.clear()
        adapter.addAll(list)
        // Hides the panel once a sort is chosen, looking it up in the fragment's own view.
        requireView().findViewById<View>(R.id.panelMoreFilter).visibility = View.GONE
    }

    @Suppress("UNUSED")
    @Subscribe
    fun getData(event: Events.PassDataAndDate<TransporterSummaryData>) {
        // A null list is ignored, so the list already on screen stays as it is.
        if (event.list != null) {

            alTransporters.clear()
            // The list is saved before sorting so that later sort events can reorder it without a
            // new request.
            alTransporters.addAll(event.list!!)

            val sortedList: List<TransporterSummaryData> = if (event.sortingType == "max") {
                alTransporters.sortedBy { it.totalVehicle }
            } else {
                alTransporters.sortedByDescending { it.totalVehicle }
            }
            val list = ArrayList<TransporterSummaryData>()
            for (s in sortedList) list.add(s)
            adapter.clear()
            adapter.addAll(list)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search_and_three_dot, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        Utility.setSearchViewTextColor(searchView)
        searchView.setOnQueryTextListener(MySearchChangeListener())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other menu items do nothing here but are still reported as handled by returning true.
        if (item.itemId == R.id.menu_more) {
            if (panelSorting.visibility == View.GONE) {
                panelSorting.visibility = View.VISIBLE
            } else {
                panelSorting.visibility = View.GONE
            }
        }
        return true
    }

    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            adapter.filter?.filter(query)
            // Returning false lets SearchView carry out its default submit handling after
            // filtering.
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            adapter.filter?.filter(newText)
            return true
        }

    }

    override fun onItemClick(position: Int, item: TransporterSummaryData) {
        // Without a connection, no report is opened and a no-internet message is shown instead.
        if (NetworkMonitor(requireContext()).isConnected) {
            // Clears the stored subAction. The presenter reads this preference and sends it with
            // its request.
            DataManager.getInstance(requireActivity()).preference.setString("subAction", "")
            startActivity(
                Intent(context, VehicleTripSummaryActivity::class.java)
                    .putExtra(
                        "tabPosition",
                        (activity as TransporterSummaryActivity).tab.selectedTabPosition
                    )
                    .putExtra("transporterId", item.transporterId)
                    .putExtra("transporterName", item.transporterName)
                    .putExtra(
                        "fromTime",
                        (activity as TransporterSummaryActivity).calFromCustom?.timeInMillis as Serializable?
                    )
                    .putExtra(
                        "toTime",
                        (activity as TransporterSummaryActivity).calToCustom?.timeInMillis as Serializable?
                    )
            )
        } else {
           noInternetAvailable()
        }
    }

    override fun getContentLayoutResId(): Int = R.layout.fragment_transporter_summary

}
