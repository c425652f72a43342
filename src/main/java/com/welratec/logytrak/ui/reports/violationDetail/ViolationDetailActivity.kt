/*
 * Shows the individual records behind one violation summary entry for a chosen date range.
 * onCreate reads the summary item, tab index and from/to epoch millis from the intent extras, then
 * fills the header and date labels and attaches an empty list adapter. Only then does it ask the
 * presenter to fetch the records, because the presenter's callback setViolationDetailData appends
 * the rows to that adapter.
 */
package com.welratec.logytrak.ui.reports.violationDetail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ViolationDetailAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.ViolationDetailItem
import com.welratec.logytrak.model.ViolationSummaryItem
import com.welratec.logytrak.utility.DateUtility
import kotlinx.android.synthetic.main.activity_violation_detail.*
import java.util.Calendar
import java.util.Locale

class ViolationDetailActivity : BaseActivity(), IViolationDetailView {
    private val from = Calendar.getInstance()
    private val to = Calendar.getInstance()
    /**
     * Stays -1 when no tab extra arrives; setDateText then shows the date group, since only tabs 0
     * and 1 hide it.
     */
    private var tabPosition: Int = -1
    private lateinit var presenter: ViolationDetailPresenter
    var data: ViolationSummaryItem? = null
    private lateinit var adapter: ViolationDetailAdapter
    private lateinit var helper: PreferenceImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_violation_detail)
        helper = DataManager(this).preference as PreferenceImpl

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.violation_detail)
        if (intent.extras != null) {
            data = intent.extras?.getSerializable("violationSummaryItem") as ViolationSummaryItem?
            tabPosition = intent.getIntExtra("tabPosition", -1)
            // Missing time extras default to 0, which is the start of the epoch.
            from.timeInMillis = intent.getLongExtra("fromTime", 0)
            to.timeInMillis = intent.getLongExtra("toTime", 0)
            setDateText(Pair(from, to))
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The !! calls throw if "violationSummaryItem" was absent or the intent had no extras, so
        // launching this screen requires that extra.
        tvViolationName.text = data!!.violationName
        tvCount.text = data!!.count.toString()

        presenter = ViolationDetailPresenter(DataManager.getInstance(this), this)
        // Starts empty and is keyed by the violation id; rows arrive later through
        // setViolationDetailData.
        adapter =
            ViolationDetailAdapter(this, ArrayList(), data!!.violationId)
        rvViolationDetail.layoutManager = LinearLayoutManager(this)
        rvViolationDetail.adapter = adapter
        presenter.getViolationDetailData(
            data!!.violationId,
            from.timeInMillis,
            to.timeInMillis
        )
    }

    override fun setViolationDetailData(data: ArrayList<ViolationDetailItem>?) {
        // A null list leaves the adapter unchanged, and a non-null list is appended rather than
        // replacing earlier rows.
        data?.let { adapter.addData(data) }
    }

    private fun setDateText(datePair: Pair<Calendar, Calendar>) {
        // Tabs 0 and 1 hide the date group; any other index, including -1, shows it.
        if (tabPosition == 0 || tabPosition == 1) {
            group.visibility = View.GONE
        } else {
            group.visibility = View.VISIBLE
        }
        val fromDate = datePair.first
        val toDate = datePair.second
        // The day of month is not padded, so the 5th gives "5"; the weekday name uses the device's
        // default locale.
        tvFromDate.text = fromDate.get(Calendar.DAY_OF_MONTH).toString()
        tvFromDay.text = fromDate.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.LONG, Locale.getDefault()
        )
        tvFromYear.text = DateUtility.getFormatDate(
            "MMM yyyy",
            fromDate.timeInMillis
        )

        tvToDate.text = toDate.get(Calendar.DAY_OF_MONTH).toString()
        tvToDay.text = toDate.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.LONG, Locale.getDefault()
        ).toString()
        tvToYear.text = DateUtility.getFormatDate("MMM yyyy", toDate.timeInMillis)
    }
}
