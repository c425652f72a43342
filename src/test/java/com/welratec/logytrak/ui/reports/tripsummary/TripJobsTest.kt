/*
 * Drives the trip summary report against the stub server: routes with trip counts per period,
 * sorting, search, a route's trips, a dispatcher's narrower view and the offline case. A route row
 * is turned into the key Seed.routes builds, "start → end (type)", so the screen's map and the
 * seed's map compare directly. open logs in as the default user, opens the report and waits for
 * its first request to finish; the dispatcher test logs in and opens the screen itself.
 */
package com.welratec.logytrak.ui.reports.tripsummary

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.TripSummaryAdapter
import com.welratec.logytrak.model.TripSummaryData
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.reports.ReportViews
import com.welratec.logytrak.ui.reports.ReportViews.daysAgo
import com.welratec.logytrak.ui.reports.ReportViews.now
import com.welratec.logytrak.ui.reports.ReportViews.text
import com.welratec.logytrak.ui.reports.Seed
import com.welratec.logytrak.ui.reports.tripdetail.TripDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime

/** Jobs 22–23: the trip summary by route and the trips of one route. */
@Config(qualifiers = "w411dp-h1300dp")
class TripJobsTest : ServerTest() {
    /**
     * Set by open or by the dispatcher test's own login.
     */
    private lateinit var main: MainActivity

    private fun open(): TripSummaryActivity {
        main = AppTestSupport.login()
        val screen = ReportViews.openReport(main, main.getString(R.string.trip_summary), TripSummaryActivity::class.java).get()
        // Waits for the loading dialog to close rather than for a row count, since the count for
        // today depends on when the server started.
        ReportViews.awaitAnswer()
        return screen
    }

    /**
     * Re-resolved on each call so the page of the current tab or period is read.
     */
    private fun list(screen: TripSummaryActivity): RecyclerView = ReportViews.pageList(screen.window.decorView, R.id.viewPager, R.id.recyclerView)

    /**
     * Row with start A, end B and type Invoice gives "A → B (Invoice)", the same key Seed.routes
     * uses.
     */
    private fun route(row: View) = "${text(row, R.id.tvStartLocation)} → ${text(row, R.id.tvEndLocation)} (${text(row, R.id.tvTripType)})"

    private fun routes(screen: TripSummaryActivity) = ReportViews.readRows(list(screen)) { route(it) to text(it, R.id.tvTripCount).toInt() }.toMap()

    /**
     * Trip counts in the order the rows are shown, used to check sorting.
     */
    private fun counts(screen: TripSummaryActivity) = ReportViews.texts(list(screen), R.id.tvTripCount).map { it.toInt() }

    /**
     * Waits for the row count first, so the map is read only after the list is filled.
     */
    private fun awaitRoutes(screen: TripSummaryActivity, expected: Map<String, Int>) {
        ReportViews.awaitRows({ list(screen) }, expected.size)
        assertEquals(expected, routes(screen))
    }

    /**
     * Does not wait; each caller waits itself through awaitRoutes, awaitRows or awaitAnswer.
     */
    private fun pick(screen: TripSummaryActivity, from: LocalDateTime, to: LocalDateTime) {
        ReportViews.tapTab(screen.window.decorView, 4)
        ReportViews.pickRange(from, to)
    }

    @Test
    fun periodTabsLoadTheTripsByRouteAndSortingAndSearchNarrowThem() {
        val seed = Seed(server)
        val screen = open()
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        awaitRoutes(screen, seed.routes(seed.startOfToday()))

        pick(screen, daysAgo(20), now())
        awaitRoutes(screen, seed.routes(seed.millis(daysAgo(20))))
        // The default order must be ascending by trip count: the sorted copy equals the shown
        // order.
        val ascending = counts(screen).sorted()
        assertEquals(ascending, counts(screen))

        // Max to min must show exactly the reversed counts; the panel is screenshotted while open.
        ReportViews.sort(toolbar, screen.window.decorView, R.id.tvMaxToMin, "H-trip-summary-sorting")
        assertEquals(ascending.reversed(), counts(screen))
        // A new period keeps the order picked.
        ReportViews.tapTab(screen.window.decorView, 4)
        // Nineteen days back gives a new request, after which the descending order must still
        // hold.
        ReportViews.pickRange(daysAgo(19), now())
        ReportViews.awaitAnswer()
        assertEquals(ascending.reversed(), counts(screen))
        ReportViews.rowAt(list(screen), 0)
        AppTestSupport.screenshot(screen, "H-trip-summary")

        // A lower-case place name keeps four routes, with that place at either end.
        ReportViews.search(toolbar, "hinjewadi")
        assertEquals(setOf("Chakan Cement Plant → Hinjewadi Site (Invoice)", "Hinjewadi Site → Chakan Cement Plant (Geofence Trip)",
            "Talegaon Yard → Hinjewadi Site (Geofence Trip)", "Hinjewadi Site → Talegaon Yard (Geofence Trip)"),
            ReportViews.readRows(list(screen)) { route(it) }.toSet())
    }

    @Test
    fun aRouteFromAOneLetterOrUnnamedPlaceGetsItsRow() {
        // A one-letter and an empty start place must each still produce a row showing that text.
        val list = ReportViews.bind(TripSummaryAdapter(), TripSummaryData::class.java,
            """{"start_location":"B","end_location":"Hinjewadi Site","no_of_trip":2}""",
            """{"start_location":"","end_location":"Talegaon Yard","no_of_trip":1}""")
        assertEquals(listOf("B", ""), AppTestSupport.texts(list, R.id.tvStartLocation))
    }

    @Test
    fun aRouteRowOpensThatRoutesTripsInTheSamePeriod() {
        val seed = Seed(server)
        val screen = open()
        // Ten to twenty days ago: two of the three trips of each of these routes.
        pick(screen, daysAgo(20), daysAgo(10))
        // Waits for as many rows as the seed has routes between the same two bounds.
        ReportViews.awaitRows({ list(screen) }, seed.routes(seed.millis(daysAgo(20)), seed.millis(daysAgo(10))).size)

        val trips = mapOf(
            "Chakan Cement Plant → Hinjewadi Site (Invoice)" to listOf("MH12AB1001", "MH14CD2001"),
            "Hinjewadi Site → Chakan Cement Plant (Geofence Trip)" to listOf("MH12AB1001", "MH14CD2001"))
        for ((name, vehicles) in trips) {
            // Finds the row by its route key and taps it; a missing route gives index -1 and rowAt
            // fails.
            ReportViews.rowAt(list(screen), ReportViews.readRows(list(screen)) { route(it) }.indexOf(name)).performClick()
            val detail = AppTestSupport.follow(screen, TripDetailActivity::class.java)
            val rows = ReportViews.awaitRows({ detail.findViewById(R.id.rvTripDetail) }, vehicles.size)
            assertEquals(name.substringBefore(" →"), text(detail.window.decorView, R.id.tvStartLocation))
            // Two trips per route in this window, as the comment above says.
            assertEquals("2", text(detail.window.decorView, R.id.tvTotalTrip))
            // The trip list shows the vehicle numbers in this order.
            assertEquals(vehicles, ReportViews.texts(rows, R.id.tvVehicleNoItem))
            AppTestSupport.screenshot(detail, "H-trip-detail")
        }
    }

    /** Screen right 2076 without 2068, and only the routes of the user's own company. */
    @Test
    fun aDispatcherSeesTheTripSummaryOfHisCompanyOnly() {
        val seed = Seed(server)
        main = AppTestSupport.login("dispatcher", "dispatch1")
        AppTestSupport.tab(main, R.id.navigation_reports)
        // For this user the reports grid holds only the trip summary tile.
        assertEquals(listOf(main.getString(R.string.trip_summary)), AppTestSupport.tiles(main))
        AppTestSupport.tapTile(main, main.getString(R.string.trip_summary))
        val screen = AppTestSupport.follow(main, TripSummaryActivity::class.java, ReportViews.WAIT)
        pick(screen, daysAgo(20), now())
        // Expected routes are only those of transporter 3's vehicles.
        awaitRoutes(screen, seed.routes(seed.millis(daysAgo(20)), transporters = setOf(3)))
    }

    @Test
    fun offlineARouteRowOpensNothingAndTellsSo() {
        val screen = open()
        pick(screen, daysAgo(20), now())
        // Fifteen routes are expected for the twenty-day window before the network goes.
        ReportViews.awaitRows({ list(screen) }, 15)
        shadowOf(screen.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        ReportViews.rowAt(list(screen), 0).performClick()
        AppTestSupport.frames()
        assertNull(shadowOf(screen).nextStartedActivity)
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(notice.isShowing)
        assertEquals(screen.getString(R.string.no_internet), notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The tap leaves the screen open.
        assertFalse(screen.isFinishing)
    }
}
