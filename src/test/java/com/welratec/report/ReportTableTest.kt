/*
 * Drives the example screen's fixed-header table under Robolectric and checks what a user sees:
 * the fixed title row, the fixed first column, the scrolling body and the totals footer. Each test
 * opens a fresh screen through open(). It then acts as a user would, with title taps, a toolbar
 * search, taps in the check box column or a pull-down. It reads the views back through the
 * companion helpers, which walk the view trees for texts and check states. Results that may land
 * after the call are awaited with idleUntil. Every expected order follows from the four rows in
 * ReportExampleActivity.ROWS.
 */
package com.welratec.report

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.report.example.ReportExampleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The fixed-header table of com.welratec.report (FixTableLayout + BaseTableAdapter), on the library's example screen. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class ReportTableTest : AppTest() {

    @Test
    fun theTableListsItsRowsUnderTheFixedTitleRowWithTheTotals() {
        val screen = open()
        AppTestSupport.screenshot(screen, "report-table")
        // The top-left corner holds only the name passed as the adapter's last constructor
        // argument.
        assertEquals("Vehicle", texts(screen.findViewById(R.id.left_top_view)).single())
        assertEquals(listOf("Vehicle", "Transporter", "Km", "Trips"), titles(screen))
        assertEquals(listOf("MH12AB1001", "MH12AB1002", "MH14CD2001", "MH15EF3001"), firstColumn(screen))
        // Body rows repeat the vehicle cell. Row 1 is the second example row, with its 64.0 km
        // printed to one decimal.
        assertEquals(listOf("MH12AB1002", "Deccan Roadways", "64.0", "1"), texts(rows(screen, R.id.recyclerView)[1]))
        // The footer comes from ReportExampleActivity.totals: 182.4 + 64.0 + 121.7 + 96.3 = 464.4
        // km and 3 + 1 + 2 + 2 = 8 trips, and Deccan, Konkan and Nashik make 3 transporters.
        assertEquals(listOf("Total", "3 transporters", "464.4", "8"), texts(screen.findViewById<ViewGroup>(R.id.bottomView).getChildAt(0)))
    }

    @Test
    fun aTitleTapSortsTheRowsAndASecondTapReversesThem() {
        val screen = open()
        // The first Km tap sorts ascending: 64.0 (1002), 96.3 (3001), 121.7 (2001), 182.4 (1001).
        titleCell(screen, "Km").performClick()
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH12AB1002", "MH15EF3001", "MH14CD2001", "MH12AB1001") })
        titleCell(screen, "Km").performClick()
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH12AB1001", "MH14CD2001", "MH15EF3001", "MH12AB1002") })
        // The Transporter sort puts both Deccan Roadways rows ahead of Konkan and Nashik.
        titleCell(screen, "Transporter").performClick()
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH12AB1001", "MH12AB1002", "MH14CD2001", "MH15EF3001") })
        assertEquals(listOf("MH12AB1001", "Deccan Roadways", "182.4", "3"), texts(rows(screen, R.id.recyclerView)[0]))
    }

    @Test
    fun aTapOnAnEarlierSortedTitleSortsByItsColumnAgainInTheOtherDirection() {
        val screen = open()
        titleCell(screen, "Km").performClick()
        titleCell(screen, "Transporter").performClick()
        // Km was last sorted ascending, so after the Transporter tap in between, this third tap
        // gives descending km, the same order as a second tap in a row.
        titleCell(screen, "Km").performClick()
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH12AB1001", "MH14CD2001", "MH15EF3001", "MH12AB1002") })
    }

    @Test
    fun aSearchKeepsTheMatchingRowsAndAnEmptyOneAllOfThem() {
        val screen = open()
        // The lowercase query still finds "Deccan Roadways" in the filter text (vehicle plus
        // transporter), so the match ignores case.
        search(screen, "deccan")
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH12AB1001", "MH12AB1002") })
        // "3001" matches only the vehicle part of MH15EF3001's filter text.
        search(screen, "3001")
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH15EF3001") })
        search(screen, "")
        assertTrue(idleUntil { firstColumn(screen).size == 4 })
    }

    @Test
    fun aTapInTheCheckBoxColumnChecksItsRowAndReportsIt() {
        val screen = open()
        val reported = ArrayList<String>()
        screen.adapter.onCheckChange = { _, row, checked -> reported.add("${row.vehicle} $checked") }
        tapCheckBox(screen, 1)
        tapCheckBox(screen, 3)
        // A second tap on row 1 unchecks it and reports false, which leaves only row 3 selected.
        tapCheckBox(screen, 1)
        assertEquals(listOf("MH12AB1002 true", "MH15EF3001 true", "MH12AB1002 false"), reported)
        assertTrue(idleUntil { checks(screen) == listOf(false, false, false, true) })
        assertEquals(listOf("MH15EF3001"), screen.adapter.getSelectedItems().map { it.vehicle })
    }

    @Test
    fun aCheckStaysWithItsRowWhenTheTableIsSortedOrSearched() {
        val screen = open()
        tapCheckBox(screen, 1)
        // Row 1 (MH12AB1002, 64.0 km) moves to the top on the ascending Km sort, and its check
        // must move with it.
        titleCell(screen, "Km").performClick()
        assertTrue(idleUntil { checks(screen) == listOf(true, false, false, false) })
        search(screen, "3001")
        assertTrue(idleUntil { firstColumn(screen) == listOf("MH15EF3001") })
        // The only visible row is unchecked, yet the hidden checked row is still returned by
        // getSelectedItems.
        assertEquals(listOf(false), checks(screen))
        assertEquals(listOf("MH12AB1002"), screen.adapter.getSelectedItems().map { it.vehicle })
    }

    @Test
    fun pullingTheTableDownRefreshesIt() {
        val screen = open()
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val t = SystemClock.uptimeMillis()
        val x = swipe.width / 2f
        // The finger goes down 10 px from the top and then moves 40 px per 16 ms step. That is 400
        // px in all, ending at y = 410, which is far enough for the layout to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (step in 1..10) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, 10f + step * 40, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 410f, 0))
        // The spinner reports refreshing as soon as the finger lifts; the refresh count is checked
        // only after the frames below.
        assertTrue(swipe.isRefreshing)
        // The refresh is asked for when the spinner has slid into place; Robolectric's window draws
        // no frames, so that animation is moved to its end and the next two frames finish it.
        (0 until swipe.childCount).map { swipe.getChildAt(it) }.single { it.animation != null }.animation.startTime = -10_000
        val frame = Canvas(Bitmap.createBitmap(swipe.width, swipe.height, Bitmap.Config.ARGB_8888))
        repeat(2) { swipe.draw(frame) }
        // onSwipeRefresh ran exactly once, clearing the table and adding all four rows again.
        assertEquals(1, screen.refreshes)
        assertFalse(swipe.isRefreshing)
        assertTrue(idleUntil { firstColumn(screen).size == 4 })
    }

    companion object {
        fun open(): ReportExampleActivity {
            val screen = AppTestSupport.build(ReportExampleActivity::class.java).setup().get()
            // Waits until all four example rows are laid out in the fixed first column, so every
            // test starts from the full, unsorted table.
            idleUntil(5) { firstColumn(screen).size == 4 }
            return screen
        }

        /** Texts of the text views under [view], in layout order. */
        fun texts(view: View): List<String> {
            val out = ArrayList<String>()
            // Depth-first, so a view's own text comes before its children's texts and siblings
            // come in child order; a view with no text views gives an empty list.
            fun walk(v: View) {
                if (v is TextView) out.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(view)
            return out
        }

        fun rows(screen: ReportExampleActivity, id: Int): List<View> {
            val list = screen.findViewById<RecyclerView>(id)
            // Only attached item views are children of a RecyclerView, so a row scrolled out of
            // the list would not be counted.
            return (0 until list.childCount).map { list.getChildAt(it) }
        }

        /**
         * Reads the fixed first column (leftViews) by taking the first text of each row; a row
         * with no text would throw.
         */
        fun firstColumn(screen: ReportExampleActivity): List<String> = rows(screen, R.id.leftViews).map { texts(it).first() }

        /**
         * The title row is the first child of titleView, and its cells' texts come in column
         * order.
         */
        fun titles(screen: ReportExampleActivity): List<String> = texts(screen.findViewById<ViewGroup>(R.id.titleView).getChildAt(0))

        fun titleCell(screen: ReportExampleActivity, name: String): View {
            val cells = screen.findViewById<ViewGroup>(R.id.titleView).getChildAt(0) as LinearLayout
            // Picks the first cell whose first text equals the name; a missing name throws
            // NoSuchElementException.
            return (0 until cells.childCount).map { cells.getChildAt(it) }.first { texts(it).first() == name }
        }

        /**
         * Reads the check state of each attached row in the check box column, finding the box by
         * the platform checkbox id.
         */
        fun checks(screen: ReportExampleActivity): List<Boolean> =
            rows(screen, R.id.rvCheckbox).map { it.findViewById<CheckBox>(android.R.id.checkbox).isChecked }

        /** A finger tap on the check box cell of a row. */
        fun tapCheckBox(screen: ReportExampleActivity, row: Int) {
            val column = screen.findViewById<RecyclerView>(R.id.rvCheckbox)
            val cell = column.getChildAt(row)
            // cell.left and cell.top are relative to the column, which is the coordinate space of
            // events dispatched to it, so this is the centre of the cell.
            val x = cell.left + cell.width / 2f
            val y = cell.top + cell.height / 2f
            val t = SystemClock.uptimeMillis()
            column.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            // The up comes 40 ms after the down, so the pair reads as a tap rather than a long
            // press.
            column.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
            // The condition never holds, so this idles for the full limit and lets the click and
            // the list update settle.
            idleUntil(1) { false }
        }

        /**
         * With submit set to false, setQuery fires only onQueryTextChange, which the activity
         * forwards to the adapter's filter.
         */
        fun search(screen: ReportExampleActivity, query: String) {
            (screen.toolbar.menu.findItem(R.id.menu_search).actionView as SearchView).setQuery(query, false)
        }
    }
}
