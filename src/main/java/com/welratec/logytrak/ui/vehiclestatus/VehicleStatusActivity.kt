/*
 * Shows only the vehicles whose status code matches the one in the launching intent, lets the user
 * narrow them by vehicle number, and opens the detail screen for a tapped vehicle. onCreate reads
 * the code, wires the adapter and its filter callbacks, then asks VehicleStatusPresenter for the
 * full list, which comes back through setApiData. The search view exists only after
 * onCreateOptionsMenu runs; filtering starts only from its listener, so the filter callback can
 * use it. A tap checks connectivity first and may blank the stored "subAction" value that the
 * detail presenter later sends.
 */
package com.welratec.logytrak.ui.vehiclestatus

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.VehicleStatusAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.commons.hideKeyboard
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.ui.vehicledetail.VehicleDetailActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import kotlinx.android.synthetic.main.activity_vehicle_status.*

class VehicleStatusActivity : BaseActivity(), IVehicleStatusView, BaseRecyclerAdapter.RecyclerClick<LiveTrackingData> {

    private lateinit var presenter: VehicleStatusPresenter
    private lateinit var adapter: VehicleStatusAdapter
    private lateinit var searchView: SearchView
    // Stays -1 when the intent has no "vehicleStatusAt" extra; setApiData then keeps only entries
    // whose own code is also -1.
    private var vehicleStatusAt = -1
    private lateinit var helper: PreferenceImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_status)
        // Kept for onItemClick, which writes "subAction" through it; the cast throws at runtime if
        // the preference is not a PreferenceImpl.
        helper = DataManager(this).preference as PreferenceImpl

        this.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.vehicle_status)

        intent?.let {
            vehicleStatusAt = it.getIntExtra("vehicleStatusAt", -1)
            topVehicleStatus.text = Utility.getVehicleStatusAt(this,vehicleStatusAt)
        }

        presenter = VehicleStatusPresenter(DataManager.getInstance(this), this)
        adapter = VehicleStatusAdapter()
        rvVehicleStatus.adapter = adapter
        adapter.setOnItemClickListener(this)
        adapter.setFilterConsumer(object : BaseRecyclerAdapter.FilterConsumer<LiveTrackingData> {
            override fun appliedFilter(model: LiveTrackingData, query: CharSequence): Boolean {
                // Case-insensitive substring match: the query "ab" keeps a vehicle numbered
                // "XY12AB34".
                return model.vehicleNumber.contains(query, true)
            }

            override fun getFilterDataList(filteredList: MutableList<LiveTrackingData>) {
                // Receives the rows left after filtering; an empty result shows the no-data text
                // instead of a blank list.
                tvNoData.visibility = if (filteredList.isEmpty()) View.VISIBLE else View.GONE
                searchView.hideKeyboard()
            }
        })

        toolbar.setNavigationOnClickListener { onBackPressed() }

        presenter.getVehicleStatusData()
    }

    override fun setApiData(data: ArrayList<LiveTrackingData>?) {
        // Clearing first makes a repeated load replace the rows instead of appending to them; a
        // null list leaves the screen empty.
        adapter.clear()
        data?.let {
            val list = ArrayList<LiveTrackingData>()
            for (model in it){
                // For example, entries with codes 1, 2 and 1 and a vehicleStatusAt of 1 give two
                // rows.
                if (model.vehicleStatusAt==vehicleStatusAt) {
                    list.add(model)
                }
            }
            adapter.addAll(list)
        }
    }

    override fun onItemClick(position: Int, item: LiveTrackingData) {
        // Without a connection, nothing opens and the no-internet handler runs instead.
        if(NetworkMonitor(this).isConnected) {
            // Only status 4 keeps the previously stored "subAction"; any other status blanks it,
            // so VehicleDetailPresenter sends an empty value with its tooltip request.
            if (item.vehicleStatus!=4) {
                helper.setString("subAction", "")
            }
            startActivity(Intent(this, VehicleDetailActivity::class.java)
                    .putExtra("liveTrackingData", item)
                    .putExtra("fromVehicleStatus", true))
        }else
            noInternetAvailable()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val item=menu.findItem(R.id.menu_search) //get the id from menu_search.xml
        searchView = item.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        Utility.setSearchViewTextColor(searchView)
        searchView.setOnQueryTextListener(MySearchChangeListener())
        return super.onCreateOptionsMenu(menu)
    }

    inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(text: String?): Boolean {
            adapter.filter.filter(text)
            // Returning false lets SearchView carry on with its default submit handling after the
            // same filter has run.
            return false
        }

        // called on every change of the query text
        override fun onQueryTextChange(text: String?): Boolean {
            adapter.filter.filter(text)
            // Returning true marks the change as handled; filtering on every change keeps the rows
            // in step with the typed text.
            return true
        }
    }
}
