/*
 * Shows a searchable, sortable list of trip summaries inside TripSummaryActivity. Rows arrive over
 * the event bus as a PassDataAndDate event that carries the list and a Calendar range. The list is
 * kept in alTrips and the range in from/to, then the list is sorted by noOfTrip and loaded into
 * the adapter. Later sorting events re-sort alTrips, and the search box filters the adapter by
 * start or end location. Tapping a row opens TripDetailActivity with that trip and the stored
 * range, but only while the network is connected.
 */
package com.welratec.logytrak.ui.reports.tripsummary

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.TripSummaryAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.TripSummaryData
import com.welratec.logytrak.ui.reports.tripdetail.TripDetailActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.BaseRecyclerView
import com.welratec.logytrak.widget.Events
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe

class TripSummaryFragment : BaseFragment(), BaseRecyclerAdapter.RecyclerClick<TripSummaryData> {
    /**
     * The adapter holds the rows on screen, while alTrips keeps the full list as received, so
     * re-sorting always starts from the complete data.
     */
    private var adapter = TripSummaryAdapter()
    private val alTrips = ArrayList<TripSummaryData>()
    /**
     * Epoch millis of the last received range; both stay 0 until the first data event arrives, and
     * are passed on to the detail screen.
     */
    private var from: Long = 0
    private var to: Long = 0
    private lateinit var panelSorting: View

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        // Registers this fragment on the event bus so the @Subscribe methods below receive events.
        useEventBus(true)
        Utility.changeStatusBarColor((activity as BaseActivity?)!!, "#e623222c")
        view!!.findViewById<BaseRecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<BaseRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mBaseActivity, LinearLayoutManager.VERTICAL, false)

        // The panel belongs to the host activity, so this cast throws if the fragment is hosted
        // anywhere other than TripSummaryActivity.
        panelSorting = (activity as TripSummaryActivity).findViewById(R.id.panelMoreFilter)
        adapter.setOnItemClickListener(this)
        adapter.setFilterConsumer(object :
            BaseRecyclerAdapter.FilterConsumer<TripSummaryData> {
            // The match ignores case and checks either location, so the query "port" keeps a row
            // whose endLocation is "Airport".
            override fun appliedFilter(model: TripSummaryData, query: CharSequence): Boolean {
                return model.startLocation.contains(query, true) || model.endLocation.contains(query, true)
            }

        })
    }

    @Subscribe
    fun getSortingType(event: Events.ActivityFragmentSortingType) {
        // Sorts the stored full list rather than the adapter rows; sortedBy is stable, so trips
        // with equal noOfTrip keep their received order.
        val ascending = alTrips.sortedBy { it.noOfTrip }
        val descending = alTrips.sortedByDescending { it.noOfTrip }
        val data: MutableList<TripSummaryData> = ArrayList()
        if (event.sortingType == "max") {
            for (record in ascending) {
                data.add(record)
            }
        } else {
            for (record in descending) {
                data.add(record)
            }
        }
        adapter.clear()
        adapter.addAll(data)
        // Hides the sorting panel once a sort option has been applied.
        view!!.findViewById<View>(R.id.panelMoreFilter).visibility = View.GONE
    }

    @Subscribe
    fun getData(event: Events.PassDataAndDate<TripSummaryData>) {
        // Both pair elements must be Calendar instances, or these casts throw.
        from = (event.pair.first as Calendar).timeInMillis
        to = (event.pair.second as Calendar).timeInMillis
        // A null list still updates from/to but leaves the current rows and alTrips untouched.
        if (event.list != null) {
            alTrips.clear()
            alTrips.addAll(event.list)
            val ascending = alTrips.sortedBy { it.noOfTrip }
            val descending = alTrips.sortedByDescending { it.noOfTrip }
            val data: MutableList<TripSummaryData> = ArrayList()
            if (event.sortingType == "max") {
                for (record in ascending) {
                    data.add(record)
                }
            } else {
                for (record in descending) {
                    data.add(record)
                }
            }
            adapter.clear()
            adapter.addAll(data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search_and_three_dot, menu)
        val item = menu.findItem(R.id.menu_search)
        // If the menu has no search item, the null result fails this cast to a non-null
        // SearchView.
        val searchView = item?.actionView as SearchView
        Utility.setSearchViewTextColor(searchView)
        searchView.setOnQueryTextListener(MySearchChangeListener())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_more) {
            if (panelSorting.visibility == View.GONE) {
                panelSorting.visibility = View.VISIBLE
            } else {
                panelSorting.visibility = View.GONE
            }
        }
        // Returns true for every item, including items this method does not handle.
        return true
    }

    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            adapter.filter.filter(query)
            // Submit and change apply the same filter, so results already update while the user
            // types.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            adapter.filter.filter(newText)
            return true
        }
    }

    override fun onItemClick(position: Int, item: TripSummaryData) {
        // Clears the "subAction" preference before opening details, and TripSummaryPresenter sends
        // that preference with its requests.
        if (NetworkMonitor(context!!).isConnected) {
            DataManager.getInstance(activity!!).preference.setString("subAction", "")
            startActivity(
                Intent(context, TripDetailActivity::class.java)
                    .putExtra("TripSummaryData", item)
                    .putExtra("fromTime", from)
                    .putExtra("toTime", to)
            )
        } else {
            noInternetAvailable()
        }
    }

    override fun getContentLayoutResId(): Int = R.layout.fragment_trip_summary
}
