/*
 * Shows an invoice overview as tabbed pages, where each tab stands for a date range and the last
 * tab opens a custom range picker. A selected tab or an applied custom range is stored in `pair`,
 * shown in the from/to date labels, and copied into the `InvoiceViewModel` time fields. A fetch
 * through `getInvoiceOverViewData` then runs alongside the loading indicator. The sort choice from
 * the radio group is written to the view model's sorting type without a new fetch. `onResume`
 * replays the stored tab position through `onTabSelected`, so each return to the screen reloads
 * the data for that tab.
 */
package com.welratec.logytrak.ui.invoice.overview

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BasePagerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.MyRadioGroup
import java.util.Calendar
import java.util.Locale

class InvoiceOverSummaryActivity : BaseActivity(), DateTimePickDialog.DateTimePickerClickIntegration,
    TabLayout.OnTabSelectedListener, MyRadioGroup.OnCheckedChangedListener {

    private lateinit var dateTimePickDialog: DateTimePickDialog
    /**
     * Custom range that seeds the picker's defaults. Both start at the current moment and are
     * replaced only when a range is applied in `onApplyClick`.
     */
    private var calFromCustom: Calendar? = Calendar.getInstance()
    private var calToCustom: Calendar? = Calendar.getInstance()

    private lateinit var helper: PreferenceImpl
    private lateinit var adapter: BasePagerAdapter
    /**
     * Last selected tab index, kept so `onResume` can replay the selection for that same tab.
     */
    private var mTabPosition: Int = 0
    private lateinit var viewModel: InvoiceViewModel
    /**
     * Range currently in effect, written by tab selection, by the custom picker and by the initial
     * today setup.
     */
    private lateinit var pair: Pair<Calendar?, Calendar?>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_summary)
        val dataManager = DataManager.getInstance(this@InvoiceOverSummaryActivity)
        helper = dataManager.preference as PreferenceImpl
        viewModel = ViewModelProvider(this).get(InvoiceViewModel::class.java)

        // Starts with the same value that `onCheckedChange` writes for the `tvMinToMax` button.
        viewModel.mSortingType.value = "max"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.invoice)
        findViewById<AppCompatTextView>(R.id.tvSorting2Title).text = getString(R.string.invoice)
        val llAToZSorting = findViewById<Group>(R.id.aToZSorting)
        llAToZSorting.visibility = GONE
        val llMinToMax = findViewById<Group>(R.id.minToMaxSorting)
        llMinToMax.visibility = VISIBLE
        val laySorting2 = findViewById<MyRadioGroup>(R.id.laySorting2)
        laySorting2.setOnCheckedChangeListener(this)



        // Moves the custom start to the start of today, so the picker's first default runs from
        // midnight until the moment of creation.
        calFromCustom?.time = calFromCustom?.time?.let { DateUtility.getStartOfDay(it) }!!
        dateTimePickDialog = DateTimePickDialog(this@InvoiceOverSummaryActivity)
        dateTimePickDialog.minDateRange(null)
        dateTimePickDialog.maxDateRange(null)

        dateTimePickDialog.setClickIntegration(this, 31)
        // Set Up the ViewPager with the sections adapter.
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(findViewById(R.id.viewPager))

        // Every page is an `InvoiceOverViewFragment`, and the tab titles come from the
        // `report_tab_title` array.
        adapter = BasePagerAdapter(supportFragmentManager, resources.getStringArray(R.array.report_tab_title), InvoiceOverViewFragment::class.java)

        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        // Clears the `subAction` preference before leaving the screen through the toolbar's up
        // arrow.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            helper.setString("subAction", "")

            onBackPressed()
        }
        // Today's range fills the view model until the tab replay in `onResume` replaces it.
        pair = DateUtility.getToday()
        viewModel.mFromTime.value = pair.first?.timeInMillis
        viewModel.mToTime.value = pair.second?.timeInMillis

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)


        val panelMoreFilter=findViewById<View>(R.id.panelMoreFilter)

        // A tap on the panel flips its own visibility between shown and hidden.
        panelMoreFilter.setOnClickListener{v->
            if(v.visibility==VISIBLE){
                v.visibility=GONE
            }
            else {
                v.visibility = VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the call until the tab layout has been processed. The direct call reloads
        // the stored tab on every resume, and when tab 4 is stored it opens the picker again.
        findViewById<TabLayout>(R.id.tabLayout).post {
            onTabSelected(findViewById<TabLayout>(R.id.tabLayout).getTabAt(mTabPosition)!!)
        }
    }

    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        // A custom range always shows the date group, unlike tabs 0 and 1.
        findViewById<Group>(R.id.group).visibility = VISIBLE

        // Kept so the next `openDatePicker` call starts from the range just applied.
        calFromCustom = calFrom
        calToCustom = calTo
        pair = Pair(calFrom, calTo)

        setDateText(pair)
        viewModel.mFromTime.value = pair.first?.timeInMillis
        viewModel.mToTime.value = pair.second?.timeInMillis
        Log.e("activity", "customdate: id and time" + viewModel.mCompanyID + " " + viewModel.mTransporterId + " " + viewModel.mSourceID + " " + viewModel.mDestinationID + " " + viewModel.mVehicleID + " " + viewModel.mFromTime.value!! + " " + viewModel.mToTime.value!!)

        viewModel.getInvoiceOverViewData(viewModel.mCompanyID, viewModel.mTransporterId, viewModel.mVehicleID, viewModel.mSourceID, viewModel.mDestinationID, 0, viewModel.mFromTime.value!!, viewModel.mToTime.value!!)
        showLoading()

        dateTimePickDialog.dismiss()
    }

    override fun onCancelClick() {
    }

    override fun onDialogDismiss() {
    }

    /**
     * The view model times are set for every tab, tab 4 included. For example, position 0 or 1
     * hides the date group, and 2 or 3 shows it. Position 4 skips the labels and the fetch and
     * only opens the picker.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        mTabPosition = tab.position
        pair = DateUtility.getSelectedTabDate(tab.position)
        viewModel.mFromTime.value = pair.first?.timeInMillis
        viewModel.mToTime.value = pair.second?.timeInMillis
        if (tab.position != 4) {
            setDateText(pair)
            if (tab.position == 0 || tab.position == 1) {
                findViewById<Group>(R.id.group).visibility = GONE
            } else {
                findViewById<Group>(R.id.group).visibility = VISIBLE
            }
            // A fetch runs only when a company id is set. Otherwise only the range and the labels
            // change.
            if (viewModel.mCompanyID != "") {
                Log.e("activity", "onTabSelected: id and time" + viewModel.mCompanyID + " " + viewModel.mTransporterId + " " + viewModel.mSourceID + " " + viewModel.mDestinationID + " " + viewModel.mVehicleID + " " + viewModel.mFromTime.value!! + " " + viewModel.mToTime.value!!)

                viewModel.getInvoiceOverViewData(viewModel.mCompanyID, viewModel.mTransporterId, viewModel.mVehicleID, viewModel.mSourceID, viewModel.mDestinationID, 0, viewModel.mFromTime.value!!, viewModel.mToTime.value!!)
                showLoading()
            }
        } else {
            openDatePicker()
        }

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * A reselected tab does not reach `onTabSelected`, so tapping tab 4 again would not reopen the
     * picker without this.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {


        if (tab?.position == 4) {
            openDatePicker()
        }

    }

    /**
     * `tvMaxToMin` stores "min" and `tvMinToMax` stores "max". Any other id keeps the current
     * value, and the filter panel is hidden in every case.
     */
    override fun onCheckedChange(checkedId: Int) {
        when (checkedId) {
            R.id.tvMaxToMin -> {
                viewModel.mSortingType.value = "min"
            }
            R.id.tvMinToMax -> {
                viewModel.mSortingType.value = "max"
            }



        }
        findViewById<View>(R.id.panelMoreFilter).visibility=GONE
    }

    private fun openDatePicker() {
        // Seeds the picker with the last applied custom range, or with the defaults set in
        // `onCreate`.
        dateTimePickDialog.setDefaultDate(calFromCustom, calToCustom)
        dateTimePickDialog.display()
    }


    /**
     * The day number goes through a string template, so a calendar on the 5th shows "5". A null
     * calendar yields the text "null" in the date and to-day labels.
     */
    private fun setDateText(selectedDate: Pair<Calendar?, Calendar?>) {
        val fromD = selectedDate.first
        val toD = selectedDate.second
        findViewById<AppCompatTextView>(R.id.tvFromDate).text = "${fromD?.get(Calendar.DATE)}"
        findViewById<AppCompatTextView>(R.id.tvFromDay).text = fromD?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        findViewById<AppCompatTextView>(R.id.tvFromYear).text = DateUtility.getFormatDate("MMM yyyy", fromD?.timeInMillis)
        findViewById<AppCompatTextView>(R.id.tvToDate).text = "${toD?.get(Calendar.DATE)}"
        findViewById<AppCompatTextView>(R.id.tvToDay).text = "${toD?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())}"
        findViewById<AppCompatTextView>(R.id.tvToYear).text = DateUtility.getFormatDate("MMM yyyy", toD?.timeInMillis)
    }
}
