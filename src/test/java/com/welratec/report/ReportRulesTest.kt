/*
 * Tests the rules that the report widgets rest on, both on ReportExampleActivity and on widgets
 * built alone. FixTableLayout with BaseTableAdapter gives a table with a title row, body, footer
 * and checkbox column, and the ReportTableTest helpers open the example screen, search it and read
 * its cells. The adapter tests build a table directly and fill it with addData. They then measure
 * and lay it out at 1080 by 1200 so the RecyclerView creates row views before cells are read. The
 * remaining tests cover the decimal filter, radio rows, checkbox rows, label renaming and
 * BaseRecyclerView's empty view.
 */
package com.welratec.report

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.AppTestSupport.app
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.report.ReportTableTest.Companion.firstColumn
import com.welratec.report.ReportTableTest.Companion.open
import com.welratec.report.ReportTableTest.Companion.search
import com.welratec.report.ReportTableTest.Companion.texts
import com.welratec.report.ReportTableTest.Companion.titleCell
import com.welratec.report.ReportWidgetsTest.Companion.boxes
import com.welratec.report.detail.componentes.ReportDetailEditText
import com.welratec.report.detail.componentes.ReportDetailRadioButton
import com.welratec.report.detail.extra.BaseReportConstants
import com.welratec.report.detail.widget.CustomTextView
import com.welratec.report.example.ReportExampleActivity
import com.welratec.report.overview.FixTableLayout
import com.welratec.report.overview.adapter.BaseTableAdapter
import com.welratec.report.overview.interfaces.ITableData
import com.welratec.report.overview.model.TableRowData
import com.welratec.report.overview.model.TitleItem
import com.welratec.report.overview.widget.BaseRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The rules the report widgets rest on. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class ReportRulesTest : AppTest() {

    @Test
    fun bodyFooterAndTitleScrollTogetherSideways() {
        val screen = open()
        // Scrolling the body's horizontal scroller moves the title and footer to the same x;
        // scrolling the title moves the body back, so the sync works both ways.
        screen.findViewById<View>(R.id.hs_main).scrollTo(120, 0)
        assertEquals(120, screen.findViewById<View>(R.id.titleView).scrollX)
        assertEquals(120, screen.findViewById<View>(R.id.bottomView).scrollX)
        screen.findViewById<View>(R.id.titleView).scrollTo(40, 0)
        assertEquals(40, screen.findViewById<View>(R.id.hs_main).scrollX)
    }

    @Test
    fun checksCanBeSetForRowsAndClearingTheTableDropsChecksAndSortState() {
        val screen = open()
        // Checks rows 0 and 2 by position; the selected vehicles are sorted before comparing
        // because their order is not part of the rule.
        screen.adapter.updateCheckBoxValue(true, arrayListOf(0, 2))
        assertEquals(listOf("MH12AB1001", "MH14CD2001"), screen.adapter.getSelectedItems().map { it.vehicle }.sorted())
        // The title tap leaves a sort state behind, which clear must drop along with the checks.
        titleCell(screen, "Trips").performClick()
        screen.adapter.clear()
        assertTrue(screen.adapter.getSelectedItems().isEmpty())
        screen.adapter.addData(ArrayList(ReportExampleActivity.ROWS))
        // After clear a title tap sorts ascending again instead of reversing the old order.
        titleCell(screen, "Trips").performClick()
        // The expected order is the ascending sort by Trips, not the reverse of the earlier sort.
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH12AB1002", "MH14CD2001", "MH15EF3001", "MH12AB1001") })
    }

    @Test
    fun aCustomTextRowShowsItsTextAfterTheFirstColumnAndTotalsNeedOneValuePerColumn() {
        // The table is built outside the screen's layout; the opened example activity serves only
        // as its context.
        val table = FixTableLayout(open(), null)
        val titles = arrayListOf(TitleItem("Vehicle"), TitleItem("Km"), TitleItem("Trips"))
        val adapter = BaseTableAdapter<ITableData>(table, titles, arrayListOf(TitleItem("Total")), "Vehicle")
        val note = object : ITableData {
            // A row flagged true with a text keeps its first cell; the text fills the next cell
            // and the cells after it are hidden.
            override val tableRowData = arrayListOf(TableRowData("MH14CD2002", true, "No data for 3 days"))
        }
        val row = object : ITableData {
            override val tableRowData = arrayListOf(TableRowData("MH12AB1001"), TableRowData("182.4"), TableRowData("3"))
        }
        adapter.addData(arrayListOf(row, note))
        // Measuring and laying out makes the RecyclerView create and bind both rows so their cells
        // can be read.
        table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        table.layout(0, 0, 1080, 1200)
        val body = table.findViewById<RecyclerView>(R.id.recyclerView)
        // Child 1 is the note, because addData keeps the given order, with the row first and the
        // note second.
        val noteCells = (body.getChildAt(1) as android.view.ViewGroup)
        assertEquals("No data for 3 days", (noteCells.getChildAt(1).findViewById<TextView>(android.R.id.text1)).text.toString())
        assertEquals(View.GONE, noteCells.getChildAt(2).findViewById<TextView>(android.R.id.text1).visibility)
        assertEquals("182.4", body.getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(1) }.findViewById<TextView>(android.R.id.text1).text.toString())
        // One footer value for three columns: the footer stays blank.
        assertEquals(listOf("", "", ""), texts(table.findViewById<android.view.ViewGroup>(R.id.bottomView).getChildAt(0)))
        // With one footer value the footer stays hidden, and the checkbox column is hidden too.
        assertEquals(View.GONE, table.findViewById<View>(R.id.bottomView).visibility)
        assertEquals(View.GONE, table.findViewById<View>(R.id.rvCheckbox).visibility)
    }

    @Test
    fun clearingATableWhoseSearchMatchedNothingDropsAllItsRows() {
        val screen = open()
        // The search empties the visible rows; clear and addData must then replace the filtered
        // state, or clearing the search would not bring back all four rows.
        search(screen, "no such vehicle")
        assertTrue(idleUntil { firstColumn(screen).isEmpty() })
        screen.adapter.clear()
        screen.adapter.addData(ArrayList(ReportExampleActivity.ROWS))
        search(screen, "")
        // There is no condition to wait on, so the looper simply runs for one second.
        idleUntil(1) { false }
        assertEquals(4, screen.adapter.itemCount)
    }

    @Test
    fun aRowSortedIntoTheSlotOfACustomTextRowShowsAllItsCells() {
        val table = FixTableLayout(open(), null)
        val adapter = BaseTableAdapter<ITableData>(table, arrayListOf(TitleItem("Vehicle"), TitleItem("Km"), TitleItem("Trips")), arrayListOf(), "Vehicle")
        val note = object : ITableData {
            override val tableRowData = arrayListOf(TableRowData("MH14CD2002", true, "No data for 3 days"))
        }
        // The note is added first; sorting by the first cell puts MH12AB1001 before MH14CD2002, so
        // that row is bound into the view slot the note used.
        adapter.addData(arrayListOf(note, row("MH12AB1001", "182.4", "3")))
        layOut(table)
        adapter.sort(compareBy<ITableData> { it.tableRowData[0].rowValue })
        layOut(table)
        val cells = table.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0) as ViewGroup
        // Only visible cells are read; the reused row view must show both value cells and must not
        // keep the note's hidden cell.
        assertEquals(listOf("182.4", "3"), (1..2).map { cells.getChildAt(it).findViewById<TextView>(android.R.id.text1) }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
    }

    @Test
    fun newTitlesWithMoreColumnsRebuildTheRowsAndTheFooter() {
        val table = FixTableLayout(open(), null)
        val adapter = BaseTableAdapter<ITableData>(table, arrayListOf(TitleItem("Vehicle"), TitleItem("Km")), arrayListOf(), "Vehicle")
        adapter.addData(arrayListOf(row("MH12AB1001", "182.4", "3")))
        layOut(table)
        // The titles grow from two columns to three while one row is already bound.
        adapter.resetTitle(arrayListOf(TitleItem("Vehicle"), TitleItem("Km"), TitleItem("Trips")))
        layOut(table)
        // After the reset the row shows all three values, the footer has three cells and
        // left_bottom_view holds a single child.
        assertEquals(listOf("MH12AB1001", "182.4", "3"), texts(table.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)))
        assertEquals(3, (table.findViewById<ViewGroup>(R.id.bottomView).getChildAt(0) as ViewGroup).childCount)
        assertEquals(1, table.findViewById<ViewGroup>(R.id.left_bottom_view).childCount)
    }

    @Test
    fun aDecimalFieldRefusesADigitPastItsLimitAndTakesTheDecimals() {
        val field = ReportDetailEditText(app, null).valueEditText!!
        // With the arguments 5 and 2, "1234" is taken, the extra "5" is refused and ".5" is taken,
        // giving "1234.5".
        field.filters = arrayOf(ReportDetailEditText.DecimalDigitsInputFilter(5, 2))
        field.append("1234")
        field.append("5")
        field.append(".5")
        assertEquals("1234.5", field.text.toString())
    }

    @Test
    fun aRadioRowWithNoDefaultChoiceHasNoneCheckedUntilOneIsSet() {
        val choice = ReportDetailRadioButton(app, null)
        // With false passed, neither button starts checked.
        choice.setValueRadioButtons(arrayListOf("Yes", "No"), false)
        assertEquals(null, choice.getCheckedRadioButton())
        choice.setRadioButtonStatus(1, true)
        assertTrue(choice.getRadioButtonStatus(1))
        // The checked button's id is 1, the same as the index it was set by.
        assertEquals(1, choice.getCheckedRadioButton()!!.id)
    }

    @Test
    fun checkBoxValuesRebuiltLoseTheirChecksButKeepTheLabelAndListener() {
        val states = open().states
        val changes = ArrayList<String>()
        states.setOnValueCheckChangeListener { box, checked -> changes.add("${box.text} $checked") }
        // Setting values rebuilds the boxes; the label text "Show states" stays first and nothing
        // is checked afterwards.
        states.setValueCheckBoxes(arrayListOf("Running", "Stopped"))
        assertEquals(listOf("Show states", "Running", "Stopped"), texts(states))
        assertEquals(emptyList<String>(), states.getSelectedCheckBox())
        boxes(states)[1].performClick()
        // The listener was set before the rebuild and still fires for the new "Stopped" box.
        assertEquals(listOf("Stopped true"), changes)
    }

    @Test
    fun labelsAreRenamedAndAnAsteriskMarksARequiredOne() {
        // CustomTextView looks the text up in this shared map when it is set, so the entry must
        // exist before the text is assigned.
        BaseReportConstants.htRenameLabels["Transporter"] = "Carrier"
        val label = CustomTextView(app, null)
        label.isAsteriskMark = true
        label.text = "Transporter"
        assertEquals("Carrier *", label.text.toString())
        // Exactly one red span is present, and it starts at length minus one, so it covers only
        // the asterisk.
        val red = (label.text as Spanned).getSpans(0, label.text.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, red.foregroundColor)
        assertEquals(label.text.length - 1, (label.text as Spanned).getSpanStart(red))
        label.isAsteriskMark = false
        label.text = "Vehicle"
        // With the mark off and no rename entry, the text stays as it was set.
        assertEquals("Vehicle", label.text.toString())
    }

    @Test
    fun aListShowsItsEmptyViewOnlyWhileItHasNoRows() {
        val empty = FrameLayout(app)
        val list = BaseRecyclerView(app, null)
        list.setEmptyView(empty)
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            var count = 0
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = count
        }
        list.adapter = adapter
        // With zero items the empty view shows and the list is gone.
        adapter.notifyDataSetChanged()
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, list.visibility)
        adapter.count = 2
        // An insert notification alone swaps the two views, with no full data-set change needed.
        adapter.notifyItemRangeInserted(0, 2)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)
        adapter.count = 0
        adapter.notifyItemRangeRemoved(0, 2)
        assertEquals(View.VISIBLE, empty.visibility)
        // assertFalse accepts either GONE or INVISIBLE for the list once its rows are removed.
        assertFalse(list.visibility == View.VISIBLE)
    }

    @Test
    fun aListGivenAnAdapterThatHoldsRowsShowsThemInsteadOfTheEmptyView() {
        val empty = FrameLayout(app)
        val list = BaseRecyclerView(app, null)
        list.setEmptyView(empty)
        // The adapter already holds two rows when it is set, so the list shows without any notify
        // call.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 2
        }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }

    /**
     * Builds a row with one plain cell per argument.
     */
    private fun row(vararg values: String) = object : ITableData {
        override val tableRowData = ArrayList(values.map { TableRowData(it) })
    }

    /**
     * The same fixed measure and layout as the custom-text test, so rows are bound before cells
     * are read.
     */
    private fun layOut(table: FixTableLayout) {
        table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        table.layout(0, 0, 1080, 1200)
    }
}
