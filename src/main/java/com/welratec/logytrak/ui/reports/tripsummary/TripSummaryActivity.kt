/*
 * Shows a trip summary report for a chosen date range and hands the fetched data to pager
 * fragments over EventBus. Selecting a tab turns its position into a date pair through
 * DateUtility, fills the header dates and asks the presenter for data tagged "Open". Position 4
 * instead opens the date picker, whose apply callback stores the custom range and requests data
 * tagged "Filter". The view callback setTripSummaryData posts the list together with the current
 * pair and sorting type. The pair field must be set by onTabSelected or onApplyClick before
 * setTripSummaryData reads it.
 */
package com.welratec.logytrak.ui.reports.tripsummary

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BasePagerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.TripSummaryData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.Events
import com.welratec.logytrak.widget.MyRadioGroup
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_trip_summary.*
import org.greenrobot.eventbus.EventBus

class TripSummaryActivity : BaseActivity(), DateTimePickDialog.DateTimePickerClickIntegration,
    TabLayout.OnTabSelectedListener, MyRadioGroup.OnCheckedChangedListener, ITripSummaryView{

    private lateinit var presenter: TripSummaryPresenter
    private lateinit var adapter: BasePagerAdapter
    private lateinit var helper: PreferenceImpl
    private lateinit var dateTimePickDialog: DateTimePickDialog
    /**
     * Lateinit: reading it before a tab selection or an applied custom range throws, and it is
     * reassigned on each of those.
     */
    private lateinit var pair: Pair<Calendar?, Calendar?>
    /**
     * Last applied custom range; it is the picker's default until the user applies a new one.
     */
    private var calFromCustom: Calendar = Calendar.getInstance()
    private var calToCustom: Calendar = Calendar.getInstance()
    /**
     * Current order tag: tvMinToMax maps to "max" and tvMaxToMin to "min". It starts at "max" and
     * goes with every data post.
     */
    private var sortingType = "max"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_summary)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.trip_summary)
        helper = DataManager.getInstance(this).preference as PreferenceImpl
        presenter = TripSummaryPresenter(DataManager.getInstance(this) as DataManager, this)
        tvSorting2Title.text = getString(R.string.trip)
        aToZSorting.visibility = View.GONE
        minToMaxSorting.visibility = View.VISIBLE
        laySorting2.setOnCheckedChangeListener(this)
        // Moves the custom start to the beginning of today, so the picker first offers the range
        // from today's start to the moment the activity was created.
        calFromCustom.time = DateUtility.getStartOfDay(calFromCustom.time)

        dateTimePickDialog = DateTimePickDialog(this)
        dateTimePickDialog.setClickIntegration(this, 31)

        tabLayout.setupWithViewPager(viewPager)
        adapter = BasePagerAdapter(supportFragmentManager, resources.getStringArray(R.array.report_tab_title), TripSummaryFragment::class.java)
        viewPager.adapter = adapter

        toolbar.setNavigationOnClickListener {
            // Clears the "subAction" preference before leaving through the toolbar's up arrow.
            helper.setString("subAction", "")
            onBackPressed()
        }

        tabLayout.addOnTabSelectedListener(this)

        // The listener is added after tab 0 is already selected, so the first load is started by
        // calling onTabSelected directly once layout has run.
        tabLayout.post { onTabSelected(tabLayout.getTabAt(0)!!) }

        panelMoreFilter.setOnClickListener {
            if (it.visibility == View.VISIBLE) it.visibility = View.GONE else it.visibility = View.VISIBLE
        }
    }

    override fun setTripSummaryData(list: ArrayList<TripSummaryData>?) {
        list?.let {
            EventBus.getDefault().post(Events.PassDataAndDate(list, pair, sortingType))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Reselecting the custom tab does not fire onTabSelected again, so the picker is reopened
        // here.
        if (tab.position == 4) {
            openDatePicker()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        pair = DateUtility.getSelectedTabDate(tab.position)
        if (tab.position != 4) {
            setDateText(pair)
            // Positions 0 and 1 hide the group. Positions 2 and 3 show it, as the custom range
            // does in onApplyClick.
            if (tab.position == 0 || tab.position == 1) {
                group.visibility = View.GONE
            } else {
                group.visibility = View.VISIBLE
            }
            // The !! assumes DateUtility returns both calendars for positions 0 to 3.
            presenter.getTripSummaryData(pair.first!!.timeInMillis, pair.second!!.timeInMillis, "Open")
        } else openDatePicker()
    }

    /**
     * Open calender dialog.
     */
    private fun openDatePicker() {
        // Limits selectable dates to the current moment, so no future range can be chosen.
        dateTimePickDialog.maxDateRange(Calendar.getInstance().time)
        // Preselects the previously applied range, or today's start to creation time if none was
        // applied.
        dateTimePickDialog.setDefaultDate(calFromCustom, calToCustom)
        dateTimePickDialog.display()
    }

    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        group.visibility = View.VISIBLE
        calFromCustom = calFrom
        calToCustom = calTo
        // Stores the applied range in the shared pair so the later data post carries these dates.
        pair = Pair(calFrom, calTo)
        setDateText(pair)
        presenter.getTripSummaryData(pair.first!!.timeInMillis, pair.second!!.timeInMillis, "Filter")
        dateTimePickDialog.dismiss()
    }

    override fun onCancelClick() {
    }

    override fun onDialogDismiss() {
    }

    override fun onCheckedChange(checkedId: Int) {
        when (checkedId) {
            R.id.tvMinToMax -> sortingType = "max"
            R.id.tvMaxToMin -> sortingType = "min"
        }
        // Fragments get the new order right away without a refetch, and the filter panel is
        // collapsed after a choice.
        EventBus.getDefault().post(Events.ActivityFragmentSortingType(sortingType))
        panelMoreFilter.visibility = View.GONE
    }

    /**
     * Set date text on top layout
     *
     * @param pair is date pair
     */
    private fun setDateText(pair: Pair<Calendar?, Calendar?>) {
        val calFrom = pair.first
        val calTo = pair.second
        tvFromDate.text = calFrom?.get(Calendar.DAY_OF_MONTH).toString()
        tvFromDay.text = calFrom?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        tvFromYear.text = DateUtility.getFormatDate("MMM yyyy", calFrom?.timeInMillis)
        tvToDate.text = calTo?.get(Calendar.DAY_OF_MONTH).toString()
        tvToDay.text = calTo?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toString()
        tvToYear.text = DateUtility.getFormatDate("MMM yyyy", calTo?.timeInMillis)
    }
}
