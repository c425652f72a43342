/*
 * Shows a searchable list of vehicle trip summaries that arrives through an event bus subscription
 * rather than being fetched here, and opens the trip detail screen for a tapped vehicle.
 * populateItem must run before any event reaches getData, because getData writes into the lateinit
 * adapter it creates. Each event replaces the list and records its date range in from and to. A
 * tap forwards that range, the vehicle fields and the host's selected tab to
 * VehicleTripDetailActivity, while the options menu's SearchView narrows the list by vehicle
 * number.
 */
package com.welratec.logytrak.ui.reports.vehicletrip

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.appcompat.widget.SearchView

import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.VehicleTripSummaryAdapter
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.VehicleTripData
import com.welratec.logytrak.ui.reports.vehicletripdetail.VehicleTripDetailActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.BaseRecyclerView
import com.welratec.logytrak.widget.Events

import org.greenrobot.eventbus.Subscribe

class VehicleTripSummaryFragment : BaseFragment(), BaseRecyclerAdapter.RecyclerClick<VehicleTripData> {

    /**
     * Epoch milliseconds of the range from the last received event; both stay 0 until an event
     * arrives, so a tap before that sends 0 for both times.
     */
    private var from: Long = 0
    private var to: Long = 0
    private lateinit var searchView: SearchView
    private lateinit var adapter: VehicleTripSummaryAdapter

    override fun getContentLayoutResId(): Int = R.layout.fragment_vehicle_trip_summary

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        useEventBus(true)
        adapter = VehicleTripSummaryAdapter()
        requireView().findViewById<BaseRecyclerView>(R.id.rvVehicleTrip)!!.adapter = adapter
        adapter.setOnItemClickListener(this)
        // Matches trips by vehicle number
        adapter.setFilterConsumer(BaseRecyclerAdapter.FilterConsumer<VehicleTripData> { item, constraint ->
            item.vehicleNumber.toString().contains(constraint, true)
        })
    }

    @Subscribe
    fun getData(data: Events.PassDataAndDate<VehicleTripData>) {
        // Both Calendars are asserted non-null, so an event with a missing bound throws here
        // before the list is touched.
        from = data.pair.first!!.timeInMillis
        to = data.pair.second!!.timeInMillis
        // Clearing first makes each event replace the list instead of appending to it; an event
        // with a null list leaves it empty.
        adapter.clear()
        data.list?.let {
            adapter.addAll(it)
        }
    }

    override fun onItemClick(position: Int, item: VehicleTripData) {
        // When the network is down, only noInternetAvailable runs and no screen opens; context!!
        // throws if the fragment is detached.
        if (NetworkMonitor(context!!).isConnected) {
            // The cast requires the host to be VehicleTripSummaryActivity; the detail screen uses
            // the forwarded tab position to decide whether its date header is shown.
            startActivity(
                Intent(context, VehicleTripDetailActivity::class.java)
                    .putExtra(
                        "tabPosition",
                        ((context as VehicleTripSummaryActivity).findViewById<TabLayout>(R.id.tabLayout)!!).selectedTabPosition
                    )
                    .putExtra("vehicleId", item.vehicleId)
                    .putExtra("vehicleName", item.vehicleNumber)
                    .putExtra("fromTime", from)
                    .putExtra("toTime", to)
            )
        } else noInternetAvailable()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        Utility.setSearchViewTextColor(searchView)
        searchView.setOnQueryTextListener(MySearchChangeListener())
    }

    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        /**
         * Returning false leaves the submit to SearchView's default handling after the list is
         * filtered.
         */
        override fun onQueryTextSubmit(query: String?): Boolean {
            adapter.filter.filter(query)
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // Filtering on every keystroke keeps the list in step with the typed text; returning
            // true marks the change as handled.
            adapter.filter.filter(newText)
            return true
        }
    }

}
