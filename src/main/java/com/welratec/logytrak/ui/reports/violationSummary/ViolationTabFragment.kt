/*
 * Hosts the violation summary screen: a toolbar with search, a tab strip of preset date ranges
 * bound to a pager of ViolationFragment pages, a sorting panel and a custom date picker. Selecting
 * a tab resolves its range through DateUtility, shows it and asks ViolationSummaryPresenter for
 * data. The presenter calls back setViolationSummaryData, which broadcasts the rows with the
 * current range and sort type on the default EventBus. Search text and sort changes also go out on
 * EventBus rather than straight to the pages.
 */
package com.welratec.logytrak.ui.reports.violationSummary

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.Group

import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BasePagerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.ViolationSummaryItem
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.Events
import com.welratec.logytrak.widget.MyRadioGroup

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_violation_tab.view.*

import org.greenrobot.eventbus.EventBus

class ViolationTabFragment :
    BaseFragment(),
    DateTimePickDialog.DateTimePickerClickIntegration,
    TabLayout.OnTabSelectedListener,
    MyRadioGroup.OnCheckedChangedListener,
IViolationSummaryView {
    private lateinit var dateTimePickDialog: DateTimePickDialog
    /**
     * Last custom range, used as the picker's defaults and replaced on each apply; it starts as
     * the start of today (set in populateItem) up to the moment of creation.
     */
    private var calFromCustom: Calendar = Calendar.getInstance()
    private var calToCustom: Calendar = Calendar.getInstance()
    /**
     * Sort key posted with each data event; only onCheckedChange changes it.
     */
    private var sortingType: String = "max"
    private lateinit var helper: PreferenceImpl
    private lateinit var viewPagerAdapter: BasePagerAdapter
    /**
     * Action sent with tab requests: "Open" until the first tab request goes out, then "Filter".
     */
    private var action: String = "Open"
    private var isFirstTimeViolationCall:Boolean = true
    private lateinit var presenter: ViolationSummaryPresenter
    private lateinit var searchView: SearchView
    /**
     * Range of the latest request; it is assigned before every presenter call in this class, so
     * setViolationSummaryData can read it.
     */
    private lateinit var pair : Pair<Calendar?,Calendar?>
    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_violation_tab
    }

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).setSupportActionBar(requireView().toolbar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        (activity as AppCompatActivity).supportActionBar!!.title = getString(R.string.violation_summary)
        requireView().tvSorting2Title.text = getString(R.string.violation)
        // Only the min/max sorting choices are offered here; the A-to-Z group is hidden.
        requireView().findViewById<Group>(R.id.aToZSorting).visibility = View.GONE
        requireView().findViewById<Group>(R.id.minToMaxSorting).visibility = View.VISIBLE
        requireView().laySorting2.setOnCheckedChangeListener(this)
        mBaseActivity?.let {
            helper = DataManager(it).getPreference() as PreferenceImpl
            presenter = ViolationSummaryPresenter(DataManager.getInstance(it), this)
            // Moves the default custom start to the start of today, so the picker first opens on
            // today so far.
            calFromCustom.time = DateUtility.getStartOfDay(calFromCustom.time)
            dateTimePickDialog = DateTimePickDialog(it)
            dateTimePickDialog.setClickIntegration(this@ViolationTabFragment,31)
            viewPagerAdapter = BasePagerAdapter(it.supportFragmentManager,resources.getStringArray(R.array.report_tab_title),ViolationFragment::class.java)
            requireView().viewPagerViolationSummary.adapter = viewPagerAdapter
            requireView().tabLayout.setupWithViewPager(requireView().viewPagerViolationSummary)
        }
        // The listener is added after setupWithViewPager, so the tab selected during setup never
        // reaches it; the posted call below makes the first load, for tab 0, once the layout has
        // run.
        requireView().tabLayout.addOnTabSelectedListener(this)
        requireView().tabLayout.post {
            if(requireView().tabLayout != null) {
                onTabSelected(requireView().tabLayout.getTabAt(0)!!)
            }
        }
        // Clicking the panel itself toggles it, so a visible panel closes when tapped.
        requireView().panelMoreFilter.setOnClickListener {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.menu_search_and_three_dot, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        Utility.setSearchViewTextColor(searchView)
        searchView.setOnQueryTextListener(MySearchChangeListener())
    }

    inner class MySearchChangeListener :SearchView.OnQueryTextListener{
        override fun onQueryTextSubmit(query: String?): Boolean {
            EventBus.getDefault().post(query)
            // Submit and each text change both post the raw query string, possibly null, to the
            // default EventBus; returning false on submit also lets the SearchView run its default
            // submit handling.
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            EventBus.getDefault().post(newText)
            return true
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_more) {
            if (requireView().panelMoreFilter.visibility == View.GONE) {
                requireView().panelMoreFilter.visibility = View.VISIBLE
            } else {
                requireView().panelMoreFilter.visibility = View.GONE
            }
        }
        // Reports every item as handled, including ones other than menu_more.
        return true
    }

    /**
     * Applying a custom range shows the group, records the range as the new picker default and
     * requests it with the "Filter" action before closing the dialog.
     */
    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        requireView().group.visibility = View.VISIBLE
        calFromCustom = calFrom
        calToCustom = calTo
        pair = Pair(calFrom,calTo)
        setDateText(pair)
        presenter.getViolationSummaryData(pair.first?.timeInMillis!!,pair.second?.timeInMillis!!,"Filter")
        dateTimePickDialog.dismiss()
    }

    override fun onCancelClick() {
    }

    override fun onDialogDismiss() {
    }

    /**
     * An unknown id leaves sortingType as it was, but the current value is still posted and the
     * panel closed.
     */
    override fun onCheckedChange(checkedId: Int) {
        when (checkedId) {
            R.id.tvMinToMax -> sortingType ="max"
            R.id.tvMaxToMin -> sortingType ="min"
        }
        EventBus.getDefault().post(Events.ActivityFragmentSortingType(sortingType))
        requireView().panelMoreFilter.visibility =View.GONE
    }

    /**
     * onTabSelected does not fire when tab 4 is tapped again, so reselection reopens the picker to
     * change the custom range.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        if (tab.position == 4) {
            openDatePicker()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // pair is replaced even for tab 4, so until a custom range is applied it holds whatever
        // DateUtility returns for that position.
        pair = DateUtility.getSelectedTabDate(tab.position)
        // Tab 4 is the custom range, picked through the date dialog
        if (tab.position != 4) {
            setDateText(pair)
            // Tabs 0 and 1 hide the group; the other preset tabs show it.
            if(tab.position == 0 || tab.position == 1){
                requireView().group.visibility =View.GONE
            }else{
                requireView().group.visibility =View.VISIBLE
            }
            // Both ends are forced non-null, so DateUtility must return a full range for every
            // preset tab.
            presenter.getViolationSummaryData(pair.first?.timeInMillis!!,pair.second?.timeInMillis!!,action)
            // Only the first request uses the "Open" action
            if(isFirstTimeViolationCall){
                isFirstTimeViolationCall = false
                action = "Filter"
            }
        } else {
            openDatePicker()
        }
    }


    private fun openDatePicker() {
        // The picker cannot go past the current moment and opens on the last custom range.
        dateTimePickDialog.maxDateRange(Calendar.getInstance().time)
        dateTimePickDialog.setDefaultDate(calFromCustom, calToCustom)
        dateTimePickDialog.display()
    }

    /**
     * Fills the from/to date cards with the day of month, the long weekday name in the default
     * locale, and month with year as "MMM yyyy".
     */
    private fun setDateText(pair: Pair<Calendar?, Calendar?>) {
        val calFrom = pair.first
        val calTo = pair.second
        requireView().tvFromDate.text = calFrom?.get(Calendar.DATE).toString()
        requireView().tvFromDay.text = calFrom?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        requireView().tvFromYear.text = DateUtility.getFormatDate("MMM yyyy", calFrom?.timeInMillis)
        requireView().tvToDate.text = calTo?.get(Calendar.DATE).toString()
        requireView().tvToDay.text = calTo?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toString()
        requireView().tvToYear.text = DateUtility.getFormatDate("MMM yyyy", calTo?.timeInMillis)
    }

    override fun setViolationSummaryData(data: ArrayList<ViolationSummaryItem>?) {
        // A null list posts nothing; otherwise the rows go out with the range and sort type
        // current when they arrive.
        data?.let {
            EventBus.getDefault().post(Events.PassDataAndDate(it,pair,sortingType))
        }
    }
}
