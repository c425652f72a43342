/*
 * Drives the violations tab of the logged-in main screen against the seeded test server. It checks
 * the counts by type for each period, sorting and search, the detail screen of one type, the
 * custom-period checks and the offline notice. Each test starts with openTab, which logs in,
 * selects the violations item and waits for the first answer, so main is set before any other
 * helper runs. list, counts and awaitCounts then read the page's RecyclerView row by row into a
 * name-to-count map. Expected counts come from Seed for the same period, so screen rows are
 * compared with the seed's own count.
 */
package com.welratec.logytrak.ui.reports.violationSummary

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ViolationSummaryAdapter
import com.welratec.logytrak.model.ViolationSummaryItem
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.reports.ReportViews
import com.welratec.logytrak.ui.reports.ReportViews.daysAgo
import com.welratec.logytrak.ui.reports.ReportViews.now
import com.welratec.logytrak.ui.reports.ReportViews.text
import com.welratec.logytrak.ui.reports.Seed
import com.welratec.logytrak.ui.reports.violationDetail.ViolationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 19–21: the violations tab, its sorting and search, and the violations of one type. */
@Config(qualifiers = "w411dp-h1300dp")
class ViolationJobsTest : ServerTest() {
    /**
     * Set by openTab; the helpers that reach the toolbar or start activities use it, so they must
     * run after openTab.
     */
    private lateinit var main: MainActivity

    private fun openTab(): View {
        main = AppTestSupport.login()
        AppTestSupport.tab(main, R.id.navigation_notification)
        ReportViews.awaitAnswer()
        // The fragment is looked up by the violation string as its tag; the !! makes a missing
        // fragment fail the test here rather than at a later read.
        return main.supportFragmentManager.findFragmentByTag(main.getString(R.string.violation))!!.requireView()
    }

    private fun list(tab: View): RecyclerView = ReportViews.pageList(tab, R.id.viewPagerViolationSummary, R.id.rvViolationList)

    /**
     * Builds the map from each row's name and count; toInt throws on a count that is not a number,
     * and with toMap two rows with the same name would keep only the last.
     */
    private fun counts(tab: View): Map<String, Int> = ReportViews.readRows(list(tab)) { text(it, R.id.tvViolationName) to text(it, R.id.tvCount).toInt() }.toMap()

    private fun awaitCounts(tab: View, expected: Map<String, Int>) {
        // Waits for as many rows as the expected map has before comparing, so a list that is still
        // loading does not fail the equality check.
        ReportViews.awaitRows({ list(tab) }, expected.size)
        assertEquals(expected, counts(tab))
    }

    /** Custom period from midnight 20 days ago up to now: every violation of the seed. */
    private fun pickAll(tab: View) {
        // Position 4 is the custom period; the wait ends once ten rows are shown, the number this
        // range gives with the seed.
        ReportViews.tapTab(tab, 4)
        ReportViews.pickRange(daysAgo(20), now())
        ReportViews.awaitRows({ list(tab) }, 10)
    }

    @Test
    fun periodTabsLoadTheViolationCountsByType() {
        val seed = Seed(server)
        val tab = openTab()
        // Period 0 is the one shown on opening, and for it the to-date view stays hidden.
        awaitCounts(tab, seed.violationCounts(seed.period(0)))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tvDateTo).visibility)
        // Positions 1 to 3 are the other preset periods; each tap sends a request, so the answer
        // is awaited before the rows are read.
        for (position in 1..3) {
            ReportViews.tapTab(tab, position)
            ReportViews.awaitAnswer()
            awaitCounts(tab, seed.violationCounts(seed.period(position)))
        }
        // The period at position 3 starts on day 1, as the from-date view shows.
        assertEquals("1", text(tab, R.id.tvFromDate))

        ReportViews.tapTab(tab, 4)
        // The picker dialog is captured before a range is chosen, while it is still open.
        AppTestSupport.screenshot(ReportViews.picker().window!!.decorView, "H-violations-picker")
        ReportViews.pickRange(daysAgo(6), now())
        // The range has no upper bound: with Long.MAX_VALUE as its end it takes every seeded
        // violation from daysAgo(6) on, which matches a custom period that ends now.
        awaitCounts(tab, seed.violationCounts(seed.millis(daysAgo(6))..Long.MAX_VALUE))
        assertEquals(daysAgo(6).dayOfMonth.toString(), text(tab, R.id.tvFromDate))
        // A custom period shows both the from date and the to date, unlike the preset tab checked
        // above.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tvDateTo).visibility)
        AppTestSupport.screenshot(main, "H-violations")
    }

    @Test
    fun sortingByCountAndSearchNarrowTheList() {
        val tab = openTab()
        pickAll(tab)
        // Counts sorted low to high; the list's default order must match them, and since only
        // counts are compared, rows with equal counts may appear in either order.
        val ascending = counts(tab).values.sorted()
        assertEquals(ascending, ReportViews.texts(list(tab), R.id.tvCount).map { it.toInt() })

        // Picks max-to-min from the sort menu; the expected counts are the same ones reversed, and
        // in this range Over Speed holds the highest count.
        ReportViews.sort(main.findViewById<Toolbar>(R.id.toolbar), tab, R.id.tvMaxToMin)
        assertEquals(ascending.reversed(), ReportViews.texts(list(tab), R.id.tvCount).map { it.toInt() })
        assertEquals("Over Speed", ReportViews.texts(list(tab), R.id.tvViolationName).first())
        // The filter panel closes once an order is picked.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.panelMoreFilter).visibility)
        // A new period keeps the order picked.
        ReportViews.tapTab(tab, 4)
        ReportViews.pickRange(daysAgo(19), now())
        ReportViews.awaitAnswer()
        // The counts equal the 20-day ones, so with this seed the range that is one day shorter
        // drops no violation.
        assertEquals(ascending.reversed(), ReportViews.texts(list(tab), R.id.tvCount).map { it.toInt() })

        // The query is lower case while the matching names start with a capital S, so matching
        // ignores case; the three matches keep the max-to-min order.
        ReportViews.search(main.findViewById(R.id.toolbar), "stop")
        assertEquals(listOf("Unauthorised Stop", "Stoppage Overstay", "Missed Stoppage"), ReportViews.texts(list(tab), R.id.tvViolationName))
    }

    @Test
    fun aViolationTypeWithAOneLetterOrNoNameGetsItsRow() {
        // Binds two rows straight into the adapter without the server, one with a one-letter name
        // and one with an empty name; each must still get its own row with the name as given.
        val list = ReportViews.bind(ViolationSummaryAdapter(), ViolationSummaryItem::class.java,
            """{"violation_name":"X","count":3}""", """{"violation_name":"","count":1}""")
        assertEquals(listOf("X", ""), AppTestSupport.texts(list, R.id.tvViolationName))
    }

    @Test
    fun aRowOpensTheViolationsOfThatTypeInThePeriod() {
        val tab = openTab()
        pickAll(tab)
        // The click starts the detail screen, which follow then picks up from main.
        ReportViews.rowWith(list(tab), R.id.tvViolationName, "Over Speed").performClick()
        val detail = AppTestSupport.follow(main, ViolationDetailActivity::class.java)
        val rows = ReportViews.awaitRows({ detail.findViewById(R.id.rvViolationDetail) }, 3)
        assertEquals("Over Speed", text(detail.window.decorView, R.id.tvViolationName))
        assertEquals("3", text(detail.window.decorView, R.id.tvCount))
        // The same vehicle may appear twice; rows are checked in the order the detail list shows
        // them, with speeds rising from 78 to 82 to 84.
        assertEquals(listOf("MH12AB1001", "MH15EF3001", "MH12AB1001"), ReportViews.texts(rows, R.id.tvVehicleNo))
        assertEquals(listOf("78 km/h Max", "82 km/h Max", "84 km/h Max"), ReportViews.texts(rows, R.id.tvMaxSpeed))
        // The detail screen takes its period from the summary: its from-date is the day picked 20
        // days ago.
        assertEquals(daysAgo(20).dayOfMonth.toString(), text(detail.window.decorView, R.id.tvFromDate))
        AppTestSupport.screenshot(detail, "H-violation-detail")

        // The summary list stays usable after a detail screen opens; a second type yields its own
        // two rows.
        ReportViews.rowWith(list(tab), R.id.tvViolationName, "Unauthorised Stop").performClick()
        val stops = AppTestSupport.follow(main, ViolationDetailActivity::class.java)
        val stopRows = ReportViews.awaitRows({ stops.findViewById(R.id.rvViolationDetail) }, 2)
        assertEquals(listOf("MH12AB1001", "MH12AB1002"), ReportViews.texts(stopRows, R.id.tvVehicleNo))
    }

    /** What each type's rows show: the fields its layout branch keeps visible. */
    @Test
    fun eachViolationTypeShowsTheFieldsItUses() {
        val tab = openTab()
        pickAll(tab)
        // The order of the six fields matches the column labels in the comment further down.
        val fields = listOf(R.id.tvEndLocation, R.id.tvMaxSpeed, R.id.tvDuration, R.id.tvAllocatedDuration, R.id.tvKilometer, R.id.tvInvoice)
        fun shownFor(type: String): List<Boolean> {
            ReportViews.rowWith(list(tab), R.id.tvViolationName, type).performClick()
            val detail = AppTestSupport.follow(main, ViolationDetailActivity::class.java)
            // The detail list must hold as many rows as the summary counted for the type; only the
            // first row is checked for field visibility.
            val row = ReportViews.rowAt(ReportViews.awaitRows({ detail.findViewById(R.id.rvViolationDetail) }, counts(tab).getValue(type)), 0)
            AppTestSupport.screenshot(detail, "H-violation-detail-" + type.replace(' ', '-'))
            return fields.map { ReportViews.shown(row, it) }
        }
        //                                      end    speed  dur    alloc  km     invoice
        assertEquals(listOf(true, true, true, false, false, true), shownFor("Over Speed"))
        assertEquals(listOf(false, false, false, false, false, true), shownFor("Unauthorised Stop"))
        assertEquals(listOf(false, false, true, true, false, true), shownFor("Stoppage Overstay"))
        assertEquals(listOf(false, false, true, false, false, true), shownFor("Missed Stoppage"))
        assertEquals(listOf(true, false, true, false, true, true), shownFor("Route Deviation"))
        assertEquals(listOf(true, false, true, true, true, false), shownFor("Trip Delay"))
        assertEquals(listOf(false, false, false, false, false, true), shownFor("Power Cut"))
    }

    @Test
    fun customPeriodChecksGiveTheirMessagesAndSendNothing() {
        val tab = openTab()
        pickAll(tab)
        val shown = counts(tab)
        val fromDay = text(tab, R.id.tvFromDate)

        ReportViews.tapTab(tab, 4)
        val picker = ReportViews.picker()
        // Noon to ten o'clock on the same day puts the end before the start, which gives the
        // to-date message.
        ReportViews.pickRange(daysAgo(2).withHour(12), daysAgo(2).withHour(10))
        assertEquals(main.getString(R.string.to_date_must_be_grater_then_from_date), ShadowToast.getTextOfLatestToast())
        // Forty days exceeds the 31-day limit named in the toast; this message is checked as a
        // literal, not as a string resource.
        ReportViews.pickRange(daysAgo(40), now())
        assertEquals("Date Time difference not allowed more than 31 day", ShadowToast.getTextOfLatestToast())

        // No request: the loading dialog that each request shows never came, the picker stays open.
        assertSame(picker, ShadowDialog.getLatestDialog())
        assertTrue(picker.isShowing)
        // The tab keeps its old from-date and counts, since no request was sent.
        assertEquals(fromDay, text(tab, R.id.tvFromDate))
        assertEquals(shown, counts(tab))
    }

    @Test
    fun offlineTheTabsAndRowsShowTheNoInternetNotice() {
        val tab = openTab()
        pickAll(tab)
        val shown = counts(tab)
        val connectivity = main.getSystemService(android.net.ConnectivityManager::class.java)
        // With no active network the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        ReportViews.rowWith(list(tab), R.id.tvViolationName, "Over Speed").performClick()
        AppTestSupport.frames()
        // No detail activity is started while offline; a dialog with the no-internet text is shown
        // instead.
        assertNull(shadowOf(main).nextStartedActivity)
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(notice.isShowing)
        assertEquals(main.getString(R.string.no_internet), notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        notice.dismiss()

        // Changing the period offline shows the same dialog again, which idleUntil waits for up to
        // ReportViews.WAIT, and the counts stay the ones loaded before.
        ReportViews.tapTab(tab, 3)
        assertTrue(AppTestSupport.idleUntil(ReportViews.WAIT) { notice.isShowing })
        assertEquals(shown, counts(tab))
    }
}
