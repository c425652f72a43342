/*
 * Lists violation summaries received over the event bus and opens the detail screen for a tapped
 * item. getData stores the full list and the time range. Sort events rebuild the adapter from that
 * stored list, and text events filter rows by name. A click passes the stored range, the item and
 * the host fragment's selected tab to ViolationDetailActivity.
 */
package com.welratec.logytrak.ui.reports.violationSummary

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ViolationSummaryAdapter
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.ViolationSummaryItem
import com.welratec.logytrak.ui.reports.violationDetail.ViolationDetailActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.widget.Events
import kotlinx.android.synthetic.main.fragment_violation_summary.*
import org.greenrobot.eventbus.Subscribe

class ViolationFragment : BaseFragment(), BaseRecyclerAdapter.RecyclerClick<ViolationSummaryItem> {
    /**
     * Unsorted master copy. Every sort starts from it, so repeated sorts never work on already
     * sorted rows.
     */
    private val alViolations = ArrayList<ViolationSummaryItem>()
    /**
     * Epoch millis of the range. Both stay 0 until the first getData event and are forwarded as
     * intent extras.
     */
    private var from: Long = 0
    private var to: Long = 0
    private lateinit var adapter: ViolationSummaryAdapter
    private lateinit var panelSorting: View

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_violation_summary
    }

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        // Registers this fragment with the event bus so the @Subscribe methods below receive
        // events.
        useEventBus(true)
        adapter = ViolationSummaryAdapter()
        // panelSorting is assigned only when the fragment tagged with the violation string exists;
        // otherwise it stays uninitialized.
        if (fragmentManager?.findFragmentByTag(getString(R.string.violation)) != null) {
            panelSorting = fragmentManager?.findFragmentByTag(getString(R.string.violation))
                ?.requireView()!!.findViewById(R.id.panelMoreFilter)
        }
        rvViolationList.adapter = adapter
        adapter.setOnItemClickListener(this)
        // Case-insensitive substring match: the query "ab" matches the name "xAbc".
        adapter.setFilterConsumer(BaseRecyclerAdapter.FilterConsumer { item, query ->
            item.violationName.contains(query, true)
        })
    }

    @Subscribe
    fun getSortingType(event: Events.ActivityFragmentSortingType) {
        // "max" sorts ascending by count and any other value sorts descending; counts [3, 7, 1]
        // with "max" become [1, 3, 7].
        val alSorted: List<ViolationSummaryItem> = if (event.sortingType == "max") {
            alViolations.sortedBy { it.count }
        } else {
            alViolations.sortedByDescending { it.count }
        }

        val alRows = ArrayList<ViolationSummaryItem>()
        alSorted.forEach {
            alRows.add(it)
        }
        adapter.clear()
        adapter.addAll(alRows)

        // Hides the filter panel after a sort is applied.
        panelMoreFilter.visibility = View.GONE
    }

    @Subscribe
    fun setSearchData(text: String) {
        adapter.filter.filter(text)
    }

    @Subscribe
    fun getData(event: Events.PassDataAndDate<ViolationSummaryItem>) {
        // Both dates in the pair must be non-null, or the !! throws.
        from = event.pair.first!!.timeInMillis
        to = event.pair.second!!.timeInMillis

        // A null list updates the range but keeps the rows already shown.
        event.list?.let {
            alViolations.clear()
            alViolations.addAll(event.list!!)
            val alSorted = if (event.sortingType == "max") {
                alViolations.sortedBy { it.count }
            } else {
                alViolations.sortedByDescending { it.count }
            }

            val alRows = ArrayList<ViolationSummaryItem>()
            alSorted.forEach {
                alRows.add(it)
            }
            adapter.clear()
            adapter.addAll(alRows)
        }
    }

    override fun onItemClick(position: Int, item: ViolationSummaryItem) {
        // Without connectivity, no screen opens and noInternetAvailable runs instead.
        if (NetworkMonitor(requireContext()).isConnected) {
            if (fragmentManager?.findFragmentByTag(getString(R.string.violation)) != null) {
                // Clearing "subAction" makes the presenter send an empty value for it.
                DataManager.getInstance(requireActivity()).preference.setString("subAction", "")
            }
            // The tab lookup requires the fragment tagged with the violation string to be present
            // with a view, or the !! throws.
            startActivity(
                Intent(context, ViolationDetailActivity::class.java)
                    .putExtra(
                        "tabPosition",
                        fragmentManager?.findFragmentByTag(getString(R.string.violation))
                            ?.requireView()!!.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
                    )
                    .putExtra("violationSummaryItem", item)
                    .putExtra("fromTime", from)
                    .putExtra("toTime", to)
            )
        } else {
            noInternetAvailable()
        }
    }

}
