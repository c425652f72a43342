/*
 * Shows the individual trips of one vehicle over a date range that the summary screen passes in as
 * intent extras. onCreate reads the extras, fills the header and date labels, and builds the
 * adapter before asking the presenter for data. That order matters, because the presenter's
 * callback, setApiData, writes into the adapter. setApiData replaces the list and shows the trip
 * count and the summed distance.
 */
package com.welratec.logytrak.ui.reports.vehicletripdetail

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group

import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.VehicleTripDetailAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.VehicleTripDetailData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.BaseRecyclerView

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class VehicleTripDetailActivity : BaseActivity(), IVehicleTripDetailView {

    /**
     * These defaults apply when the intent has no extras: vehicle id 0, and a range whose ends are
     * both the creation time.
     */
    private var vehicleId: Int = 0
    private var name: String = ""
    private var tabPosition: Int = -1
    private var from: Calendar = Calendar.getInstance()
    private var to: Calendar = Calendar.getInstance()
    private lateinit var presenter: VehicleTripDetailPresenter
    private lateinit var adapter: VehicleTripDetailAdapter
    private lateinit var helper: PreferenceImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_trip_detail)
        helper = DataManager(this).getPreference() as PreferenceImpl
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.vehicle_trip_detail)

        // Without extras the header is not filled, but the fetch below still runs with the default
        // id and range.
        if (intent.extras != null) {
            vehicleId = intent.getIntExtra("vehicleId", -1)
            // A missing name extra becomes the literal text "null", because null.toString()
            // returns that string.
            name = intent.getStringExtra("vehicleName").toString()
            tabPosition = intent.getIntExtra("tabPosition", -1)
            // A missing time extra defaults to 0, the epoch start.
            from.timeInMillis = intent.getLongExtra("fromTime", 0)
            to.timeInMillis = intent.getLongExtra("toTime", 0)
            findViewById<AppCompatTextView>(R.id.tvVehicleTripDetailName).text = name
            setDateText(Pair(from, to))
        }
        presenter = VehicleTripDetailPresenter(DataManager.getInstance(this), this)
        adapter = VehicleTripDetailAdapter()
        findViewById<BaseRecyclerView>(R.id.rvVehicleTripDetail).adapter = adapter
        // The adapter is attached before this call, so a response can always be written into it.
        presenter.getTripDetailData(vehicleId, from.timeInMillis, to.timeInMillis)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Each response replaces the list, and the distance total is recomputed from zero.
     */
    override fun setApiData(data: ArrayList<VehicleTripDetailData>?) {
        adapter.clear()
        var totalDistance = 0.0
        data?.let {
            adapter.addAll(it)
            // The "00" pattern pads to at least two digits, so 3 trips shows "03" and 120 shows
            // "120"; with null data this label keeps its previous text.
            val formatter = DecimalFormat("00")
            findViewById<AppCompatTextView>(R.id.tvVehicleTripTotalTrips).text =
                "${formatter.format(it.size)} ${getString(R.string.trip)}"
            for (i in it) {
                totalDistance += i.distance
            }
        }
        // ".##" allows no forced integer digit and at most two decimals, so distances of 7.5 and
        // 4.25 total 11.75 and show "11.75", while a total of 0.4 shows ".4".
        val outputFormatter = DecimalFormat(".##")
        findViewById<AppCompatTextView>(R.id.tvVehicleTripTotalDistance).text =
            "${outputFormatter.format(totalDistance)} ${getString(R.string.km)}"
    }

    /**
     * Tab positions 0 and 1 hide the range group, and every other position, including the default
     * -1, shows it.
     */
    private fun setDateText(date: Pair<Calendar, Calendar>) {
        if (tabPosition == 0 || tabPosition == 1) {
            findViewById<Group>(R.id.group).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group).visibility = View.VISIBLE
        }
        val from = date.first
        val to = date.second
        // Each end shows its day of month without padding, the weekday's long name in the default
        // locale, and month and year formatted by DateUtility with "MMM yyyy".
        findViewById<AppCompatTextView>(R.id.tvFromDate)!!.text =
            from.get(Calendar.DAY_OF_MONTH).toString()
        findViewById<AppCompatTextView>(R.id.tvFromDay)!!.text =
            from.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        findViewById<AppCompatTextView>(R.id.tvFromYear)!!.text =
            DateUtility.getFormatDate("MMM yyyy", from.timeInMillis)
        findViewById<AppCompatTextView>(R.id.tvToDate)!!.text =
            to.get(Calendar.DAY_OF_MONTH).toString()
        findViewById<AppCompatTextView>(R.id.tvToDay)!!.text =
            to.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toString()
        findViewById<AppCompatTextView>(R.id.tvToYear)!!.text =
            DateUtility.getFormatDate("MMM yyyy", to.timeInMillis)
    }

}
