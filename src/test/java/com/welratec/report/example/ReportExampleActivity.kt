/*
 * Builds the report widgets' example screen in code for the tests: a toolbar, a section label with
 * a tooltip, a check box group and a fixed-header table, stacked in a vertical LinearLayout. The
 * table holds the four VehicleRow entries in ROWS. Each row's cells, the title items and
 * COMPARATORS share one column order (vehicle, transporter, km, trips), so the column index of a
 * title tap picks its comparator. The toolbar's search view feeds the adapter's filter on every
 * change. A pull-down refresh counts itself in refreshes and reloads ROWS. Widget options arrive
 * as Robolectric attribute sets built by attributes().
 */
package com.welratec.report.example

import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welratec.report.R
import com.welratec.report.detail.componentes.ReportDetailCheckBox
import com.welratec.report.detail.componentes.ReportDetailOnlyTextView
import com.welratec.report.detail.extra.BaseReportConstants
import com.welratec.report.detail.widget.CustomToolbar
import com.welratec.report.overview.FixTableLayout
import com.welratec.report.overview.adapter.BaseTableAdapter
import com.welratec.report.overview.interfaces.ITableData
import com.welratec.report.overview.interfaces.ITableViewSwipe
import com.welratec.report.overview.model.TableRowData
import com.welratec.report.overview.model.TitleItem
import java.util.Locale
import org.robolectric.Robolectric

/**
 * Example of the com.welratec.report widgets, built in code: a CustomToolbar whose title and menu
 * are renamed through BaseReportConstants.htRenameLabels, a ReportDetailOnlyTextView section label,
 * a ReportDetailCheckBox of vehicle states, and a FixTableLayout filled by a BaseTableAdapter:
 * a fixed first column and title row, check boxes, a footer of totals, sorting on a title tap,
 * search from the toolbar and pull-to-refresh. Run it with ReportExample (see the README).
 * The widgets read their options from XML attributes; here Robolectric builds those attribute sets.
 */
class ReportExampleActivity : AppCompatActivity() {

    /** One table row: vehicle, transporter, km driven, trips. */
    class VehicleRow(val vehicle: String, val transporter: String, val km: Double, val trips: Int) : ITableData {
        /**
         * Locale.ROOT keeps the decimal point a dot whatever the device locale, so 64.0 prints as
         * "64.0", which is the text the tests expect.
         */
        override val tableRowData = arrayListOf(
            TableRowData(vehicle), TableRowData(transporter),
            TableRowData(String.format(Locale.ROOT, "%.1f", km)), TableRowData(trips.toString())
        )
    }

    lateinit var toolbar: CustomToolbar
    lateinit var section: ReportDetailOnlyTextView
    lateinit var states: ReportDetailCheckBox
    lateinit var table: FixTableLayout
    lateinit var adapter: BaseTableAdapter<VehicleRow>
    /**
     * Counts calls to onSwipeRefresh so the refresh test can check that exactly one happened.
     */
    var refreshes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the AppCompat activity and the widgets
        // built below use it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // Labels a host app renames (e.g. per customer); every report widget shows the new names.
        BaseReportConstants.htRenameLabels["Vehicle summary"] = "Fleet summary"
        BaseReportConstants.htRenameLabels["Search"] = "Find vehicle"

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL

        toolbar = CustomToolbar(this, null)
        toolbar.setBackgroundColor(getColor(R.color.colorPrimary))
        toolbar.setTitleTextColor(getColor(R.color.white))
        toolbar.title = "Vehicle summary"
        toolbar.inflateMenu(R.menu.menu_search)
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        section = ReportDetailOnlyTextView(this, attributes(
            R.attr.labelText to "Vehicles of today",
            R.attr.labelTooltipText to "Km and trips since midnight; pull the table down to refresh."))
        root.addView(section, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        states = ReportDetailCheckBox(this, attributes(R.attr.labelText to "Show states"))
        states.setValueCheckBoxes(arrayListOf("Running", "Stopped", "Inactive"))
        states.setCheckBoxStatus(0, true)
        root.addView(states, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Attribute values are given as strings; "true" turns on the check box column and the
        // totals footer.
        table = FixTableLayout(this, attributes(R.attr.isShowCheckbox to "true", R.attr.isShowBottom to "true"))
        // A height of 0 with weight 1 lets the table take all the height left under the other
        // widgets.
        root.addView(table, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        val titles = arrayListOf(
            TitleItem("Vehicle", TitleItem.WIDTH_NORMAL, valueGravity = Gravity.START or Gravity.CENTER_VERTICAL),
            TitleItem("Transporter", TitleItem.WIDTH_MEDIUM), TitleItem("Km", TitleItem.WIDTH_SMALL),
            TitleItem("Trips", TitleItem.WIDTH_SMALL)
        )
        // The footer totals are worked out once from all of ROWS, so searching, sorting and
        // refreshing leave them unchanged; "Vehicle" is the text of the top-left corner.
        adapter = BaseTableAdapter(table, titles, totals(ROWS), "Vehicle")
        adapter.setFilterConsumer(object : BaseTableAdapter.FilterConsumer<VehicleRow> {
            // Search matches against this string, the vehicle and the transporter joined by a
            // space, so "3001" finds a vehicle and "deccan" finds a transporter.
            override fun apply(item: VehicleRow) = item.vehicle + " " + item.transporter
        })
        // Only the column index is used, to pick the comparator; the direction of each sort is
        // left to the adapter.
        adapter.onTitleClick = { column, _, _ -> adapter.sort(column, COMPARATORS[column]) }
        adapter.enableSwipeRefresh(object : ITableViewSwipe {
            override fun onSwipeRefresh(swipeRefresh: SwipeRefreshLayout) {
                // Clearing before adding means a refresh replaces the rows instead of doubling
                // them. The ArrayList copy keeps the adapter from holding the shared ROWS list.
                refreshes++
                adapter.clear()
                adapter.addData(ArrayList(ROWS))
            }
        })
        adapter.addData(ArrayList(ROWS))
        (toolbar.menu.findItem(R.id.menu_search).actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filtering already happens on each change, so a submit has nothing left to do.
            override fun onQueryTextSubmit(query: String) = true
            override fun onQueryTextChange(newText: String): Boolean {
                // Android's Filter runs on a background thread and posts its result, so the table
                // changes after this call returns.
                adapter.filter.filter(newText)
                return true
            }
        })
    }

    private fun attributes(vararg values: Pair<Int, String>): AttributeSet {
        val builder = Robolectric.buildAttributeSet()
        // Each pair is an attribute id and its value as text.
        for ((attr, value) in values) builder.addAttribute(attr, value)
        return builder.build()
    }

    companion object {
        /**
         * These rows sum to 464.4 km and 8 trips over 3 distinct transporters, the footer the
         * tests check.
         */
        val ROWS = listOf(
            VehicleRow("MH12AB1001", "Deccan Roadways", 182.4, 3),
            VehicleRow("MH12AB1002", "Deccan Roadways", 64.0, 1),
            VehicleRow("MH14CD2001", "Konkan Carriers", 121.7, 2),
            VehicleRow("MH15EF3001", "Nashik Freight Lines", 96.3, 2)
        )

        /**
         * The comparator at index i sorts column i of the titles and of tableRowData.
         */
        val COMPARATORS: List<Comparator<VehicleRow>> = listOf(
            compareBy { it.vehicle }, compareBy { it.transporter }, compareBy { it.km }, compareBy { it.trips })

        /** The footer: a label under the first column, then the sums. */
        fun totals(rows: List<VehicleRow>) = arrayListOf(
            TitleItem("Total"), TitleItem("${rows.map { it.transporter }.distinct().size} transporters"),
            TitleItem(String.format(Locale.ROOT, "%.1f", rows.sumOf { it.km })), TitleItem(rows.sumOf { it.trips }.toString())
        )
    }
}
