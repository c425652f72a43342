/*
 * Shows a transporter summary report for a date range picked either from preset tabs or from a
 * custom date picker, and hands the fetched rows to the pager fragments through EventBus.
 * Selecting a tab or applying the picker builds a Calendar pair, shows it in the from/to labels
 * and asks the presenter for data. The presenter answers through setApiData, which posts the list
 * together with the current pair and sorting type. Sort changes are posted as a separate event, so
 * fragments receive range data and sort order independently.
 */
package com.welratec.logytrak.ui.reports.transportersummary

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BasePagerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.TransporterSummaryData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.Events
import com.welratec.logytrak.widget.MyRadioGroup
import kotlinx.android.synthetic.main.activity_transporter_summary.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class TransporterSummaryActivity : BaseActivity(), TabLayout.OnTabSelectedListener, ITransporterSummaryView,
    DateTimePickDialog.DateTimePickerClickIntegration, MyRadioGroup.OnCheckedChangedListener {
    private lateinit var helper: PreferenceImpl
    /**
     * Last custom range, handed to the picker as its defaults; both start at the current moment,
     * and onCreate moves the start to the beginning of the day.
     */
    var calFromCustom: Calendar? = Calendar.getInstance()
    var calToCustom: Calendar? = Calendar.getInstance()
    private lateinit var dateTimePickDialog: DateTimePickDialog
    private lateinit var adapter: BasePagerAdapter
    private lateinit var presenter: TransporterSummaryPresenter
    /**
     * Radio tvMinToMax maps to "max" and tvMaxToMin to "min"; this value is attached to every data
     * event and every sort event.
     */
    private var sortingType = "max"
    private var isFirstTimeTransporterSummary = true
    lateinit var tab: TabLayout
    /**
     * Last requested range; it is assigned in onTabSelected or onApplyClick and must be set before
     * setApiData reads it, since a lateinit read throws otherwise.
     */
    lateinit var pair: Pair<Calendar?, Calendar?>

    // The first load is sent as "Open", every later one as "Filter"
    private var action = "Open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transporter_summary)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.transporter_summary)
        helper = DataManager.getInstance(this).getPreference() as PreferenceImpl
        presenter = TransporterSummaryPresenter(DataManager.getInstance(this), this)
        tvSorting2Title.text = getString(R.string.vehicles)
        aToZSorting.visibility = View.GONE
        minToMaxSorting.visibility = View.VISIBLE
        laySorting2.setOnCheckedChangeListener(this)
        calFromCustom?.time = DateUtility.getStartOfDay(calFromCustom?.time!!)
        dateTimePickDialog = DateTimePickDialog(this)
        dateTimePickDialog.setClickIntegration(this, 31)
        tab = findViewById(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPagerTransporterSummary)

        adapter = BasePagerAdapter(
            supportFragmentManager,
            resources.getStringArray(R.array.report_tab_title),
            TransporterSummaryFragment::class.java
        )
        viewPagerTransporterSummary.adapter = adapter

        toolbar.setNavigationOnClickListener {
            helper.setString("subAction", "")
            onBackPressed()
        }
        tabLayout.addOnTabSelectedListener(this@TransporterSummaryActivity)
        // Calls the handler for the first tab directly after layout, so the first range loads
        // without a tap.
        tabLayout.post {
            onTabSelected(tabLayout.getTabAt(0)!!)
        }

        // The panel's own click toggles it between visible and gone; onCheckedChange also hides it
        // after a sort choice.
        panelMoreFilter.setOnClickListener {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Tab 4 is the custom range; reselecting it reopens the picker, since onTabSelected does
        // not run again for an already selected tab.
        if (tab.position == 4) {
            openDatePicker()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        pair = DateUtility.getSelectedTabDate(tab.position)
        if (tab.position != 4) {
            setDateText(pair)
            val group = findViewById<Group>(R.id.group)
            // The group is hidden for tabs 0 and 1 and shown for every other preset tab.
            when (tab.position) {
                0 -> {
                    group.visibility = View.GONE
                }
                1 -> {
                    group.visibility = View.GONE
                }
                else -> {
                    group.visibility = View.VISIBLE
                }
            }


            // Both ends of the pair must be non-null here, or the forced unwrap throws.
            val fromDate = pair.first?.timeInMillis!!
            val endDate = pair.second?.timeInMillis!!
            presenter.getTransporterSummaryData(fromDate, endDate, action)


            // Only the very first request carries "Open"; after it the flag and action flip so
            // every later tab request carries "Filter".
            if (isFirstTimeTransporterSummary) {
                action = "Filter"
                isFirstTimeTransporterSummary = false
            }
        } else {
            openDatePicker()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    private fun openDatePicker() {
        dateTimePickDialog.maxDateRange(Calendar.getInstance().time)
        dateTimePickDialog.setDefaultDate(calFromCustom, calToCustom)
        dateTimePickDialog.display()

    }

    override fun onCancelClick() {

    }

    /**
     * Stores the chosen range as the new picker defaults and always requests it as "Filter",
     * independent of the action field.
     */
    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        val group = findViewById<Group>(R.id.group)
        group.visibility = View.VISIBLE
        calFromCustom = calFrom
        calToCustom = calTo
        pair = Pair(calFrom, calTo)
        setDateText(pair)
        val fromDate = pair.first?.timeInMillis!!
        val endDate = pair.second?.timeInMillis!!
        presenter.getTransporterSummaryData(fromDate, endDate, "Filter")
        dateTimePickDialog.dismiss()
    }

    override fun onCheckedChange(checkedId: Int) {
        // An id outside the two radios keeps the previous sortingType but still posts the event
        // and closes the panel.
        when (checkedId) {
            R.id.tvMinToMax -> sortingType = "max"
            R.id.tvMaxToMin -> sortingType = "min"
        }
        EventBus.getDefault().post(Events.ActivityFragmentSortingType(sortingType))
        panelMoreFilter.visibility = View.GONE
    }

    override fun onDialogDismiss() {

    }

    /**
     * Fills day-of-month, weekday name in the default locale, and a "MMM yyyy" label for each end
     * of the range.
     */
    private fun setDateText(pair: Pair<Calendar?, Calendar?>) {
        val calFrom = pair.first
        val calTo = pair.second
        tvFromDate.text = "${calFrom?.get(Calendar.DAY_OF_MONTH)}"
        tvFromDay.text =
            calFrom?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        tvFromYear.text = "${DateUtility.getFormatDate("MMM yyyy", calFrom?.timeInMillis)}"

        tvToDate.text = "${calTo?.get(Calendar.DAY_OF_MONTH)}"
        tvToDay.text =
            "${calTo?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())}"
        tvToYear.text = "${DateUtility.getFormatDate("MMM yyyy", calTo?.timeInMillis)}"
    }

    override fun setApiData(list: ArrayList<TransporterSummaryData>?) {
        // A null list posts nothing, so fragments keep their previous data.
        if (list != null) {
            EventBus.getDefault().post(
                Events.PassDataAndDate(
                    list,
                    pair,
                    sortingType
                )
            )
        }
    }
}
