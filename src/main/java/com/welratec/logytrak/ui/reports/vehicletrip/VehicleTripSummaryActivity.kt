/*
 * Shows vehicle trip summaries for one transporter, with one pager tab per date range and the last
 * tab (position 4) as a custom range. Selecting a tab gets a range from DateUtility, shows it in
 * the date views and asks the presenter for data. The presenter answers through setApiData, which
 * posts the list and the current pair on EventBus for the pager fragments. The custom tab takes
 * its range from the caller's intent extras the first time it is selected, and after that from
 * DateTimePickDialog, whose apply callback requests "Filter" data.
 */
package com.welratec.logytrak.ui.reports.vehicletrip

import android.content.Context
import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BasePagerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.VehicleTripData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.Events

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlin.Pair

import kotlinx.android.synthetic.main.activity_vehicle_trip_summary.*

import org.greenrobot.eventbus.EventBus

class VehicleTripSummaryActivity : BaseActivity(), TabLayout.OnTabSelectedListener,
    IVehicleTripSummaryView, DateTimePickDialog.DateTimePickerClickIntegration {

    private var transporterId: Int = 0
    private var name: String = ""
    private lateinit var helper: PreferenceImpl
    private lateinit var presenter: VehicleTripSummaryPresenter
    private lateinit var adapter: BasePagerAdapter
    private var calFromCustom = Calendar.getInstance()
    private var calToCustom = Calendar.getInstance()
    private var from = Calendar.getInstance()
    private var to = Calendar.getInstance()
    /**
     * Holds the range of the latest request, and setApiData reads it when results arrive. It is
     * lateinit, so it must be assigned before any presenter call.
     */
    private lateinit var pair: Pair<Calendar?, Calendar?>
    private lateinit var dateTimePickDialog: DateTimePickDialog
    /**
     * Lets the custom tab use the intent's range once. Once cleared, later selections of that tab
     * open the picker instead.
     */
    private var fromSummary: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_trip_summary)

        val context: Context = this
        helper = DataManager.getInstance(context).preference as PreferenceImpl

        presenter = VehicleTripSummaryPresenter(
            DataManager.getInstance(context),
            this
        )

        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar?.title = getString(R.string.vehicle_trip_summary)
        }

        // The picker's default start is snapped to the start of today, while calToCustom stays at
        // the current moment.
        calFromCustom?.time = DateUtility.getStartOfDay(calFromCustom?.time!!)

        dateTimePickDialog = DateTimePickDialog(context)
        dateTimePickDialog.setClickIntegration(
            this, 31
        )

        if (intent.extras != null) {
            // Without this extra the id falls back to -1, and that value is still sent with every
            // request.
            transporterId = intent?.getIntExtra("transporterId", -1)!!
            name = intent?.getStringExtra("transporterName").toString()
            tvVehicleTripTransporterName.text = name
        }

        tabLayout.setupWithViewPager(viewPagerVehicleTripSummary)
        adapter = BasePagerAdapter(
            supportFragmentManager,
            resources.getStringArray(R.array.report_tab_title), VehicleTripSummaryFragment::class
                .java
        )
        viewPagerVehicleTripSummary.adapter = adapter

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        tabLayout.addOnTabSelectedListener(this)

        // Select the initial tab and date range passed by the caller once the tabs are laid out
        tabLayout.post {
            var tabPosition = 0
            if (intent != null) {
                fromSummary = true
                from.timeInMillis = intent.getLongExtra("fromTime", 0)
                to.timeInMillis = intent.getLongExtra("toTime", 0)
                tabPosition = intent.getIntExtra("tabPosition", -1)
            }
            // The caller must pass a valid tabPosition; getTabAt returns null for the default -1
            // and the !! would then throw. Tab 0 is selected already, and selecting it again only
            // reports a reselection, so its range is loaded directly.
            val tab = tabLayout.getTabAt(tabPosition)!!
            if (tab.isSelected) onTabSelected(tab) else tab.select()
        }
    }

    /**
     * Reselecting only matters on the custom tab, where it reopens the picker. Reselecting another
     * tab does not refetch its data.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        if (tab.position == 4) {
            openDatePicker()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // This is computed for every position, but on the custom tab it is replaced by the intent
        // range or by the picker's range.
        pair = DateUtility.getSelectedTabDate(tab.position)
        if (tab.position != 4) {
            setDateText(pair)
            // The date group is shown for tabs 2 and 3 and hidden for tabs 0 and 1. For example,
            // tab 1 hides it and tab 3 shows it.
            if (tab.position != 0 && tab.position != 1) {
                group.visibility = View.VISIBLE
            } else {
                group.visibility = View.GONE
            }
            presenter.getTripSummaryData(
                transporterId, pair.first!!.timeInMillis,
                pair.second!!.timeInMillis, "Open"
            )
        } else {
            if (fromSummary) {
                // Uses the fromTime and toTime extras read in onCreate's posted block. A missing
                // extra leaves that end at epoch zero.
                pair = Pair(from, to)
                setDateText(pair)
                group.visibility = View.VISIBLE
                presenter.getTripSummaryData(
                    transporterId, pair.first!!.timeInMillis,
                    pair.second!!.timeInMillis, "Open"
                )
                // Cleared after the first use, so switching back to this tab later prompts for a
                // range.
                fromSummary = false
            } else {
                openDatePicker()
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    private fun openDatePicker() {
        // Caps the selectable range at the current moment.
        dateTimePickDialog.maxDateRange(Calendar.getInstance().time)
        // Reopening the picker shows the last applied custom range, or today's default.
        dateTimePickDialog.setDefaultDate(calFromCustom, calToCustom)
        dateTimePickDialog.display()
    }

    override fun setApiData(list: ArrayList<VehicleTripData>?) {
        if (list != null) {
            // A null list posts nothing, so the fragments keep showing their previous data.
            EventBus.getDefault().post(Events.PassDataAndDate(list, pair, ""))
        }
    }

    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        group.visibility = View.VISIBLE
        // Stored so that the next openDatePicker call starts from this choice.
        calFromCustom = calFrom
        calToCustom = calTo
        pair = Pair(calFrom, calTo)
        setDateText(pair)
        // Tagged "Filter", while tab-driven loads use "Open".
        presenter.getTripSummaryData(
            transporterId, pair.first!!.timeInMillis,
            pair.second!!.timeInMillis, "Filter"
        )
        // Dismissed only after the request starts. Cancel and dismiss callbacks leave the current
        // range and data unchanged.
        dateTimePickDialog.dismiss()
    }

    override fun onCancelClick() {}
    override fun onDialogDismiss() {}

    /**
     * Splits each end of the range into day-of-month, the full weekday name in the device locale,
     * and "MMM yyyy" text for the from and to views.
     */
    private fun setDateText(pair: Pair<Calendar?, Calendar?>) {
        val calFrom = pair.first
        val calTo = pair.second

        tvFromDate.text = calFrom?.get(Calendar.DAY_OF_MONTH).toString()
        tvFromDay.text =
            calFrom?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        tvFromYear.text = DateUtility.getFormatDate("MMM yyyy", calFrom?.timeInMillis)

        tvToDate.text = calTo?.get(Calendar.DAY_OF_MONTH).toString()
        tvToDay.text =
            calTo?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toString()
        tvToYear.text = DateUtility.getFormatDate("MMM yyyy", calTo?.timeInMillis)
    }
}
