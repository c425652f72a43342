/*
 * Drives the transporter summary report against the stub server through three screens: the
 * transporters, the vehicles of one transporter and the trips of one vehicle. Each test logs in,
 * opens the report from the reports grid, may pick a custom period, then moves forward with
 * ReportViews.forward and back with ReportViews.back, which also step the activity controllers
 * through pause, stop, restart and destroy. open sets the shared screen controller, so list, pick
 * and openVehicles work only after it has run. Expected figures are either fixed seed counts or
 * values Seed computes from the seed file and the server's start time.
 */
package com.welratec.logytrak.ui.reports.transportersummary

import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.TransportSummaryAdapter
import com.welratec.logytrak.model.TransporterSummaryData
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.reports.ReportViews
import com.welratec.logytrak.ui.reports.ReportViews.daysAgo
import com.welratec.logytrak.ui.reports.ReportViews.now
import com.welratec.logytrak.ui.reports.ReportViews.text
import com.welratec.logytrak.ui.reports.Seed
import com.welratec.logytrak.ui.reports.vehicletrip.VehicleTripSummaryActivity
import com.welratec.logytrak.ui.reports.vehicletripdetail.VehicleTripDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.DecimalFormat
import java.time.LocalDateTime

/** Jobs 24–26: transporters, the vehicles of one transporter, and the trips of one vehicle. */
@Config(qualifiers = "w411dp-h1300dp")
class TransporterJobsTest : ServerTest() {
    /**
     * Controller of the transporter screen: open sets it, the list helpers read it, and
     * ReportViews.back gets it as the screen that comes back to the front.
     */
    private lateinit var screen: ActivityController<TransporterSummaryActivity>

    /** Opens the transporter summary from the reports grid; its first period (today) has loaded. */
    private fun open(): TransporterSummaryActivity {
        val main = AppTestSupport.login()
        screen = ReportViews.openReport(main, main.getString(R.string.transporter_summary), TransporterSummaryActivity::class.java)
        // Three rows, one per transporter in the assertions below; any other count fails here
        // after ReportViews.WAIT seconds.
        ReportViews.awaitRows({ list() }, 3)
        return screen.get()
    }

    /**
     * Looks up the pager's current page fragment on every call, so after a tab or period change
     * the new page's list is read, not the old one.
     */
    private fun list(): RecyclerView = ReportViews.pageList(screen.get().window.decorView, R.id.viewPagerTransporterSummary, R.id.rvTransporter)

    /**
     * Re-resolved each call, like list, so it follows tab changes on the vehicle screen.
     */
    private fun vehicles(at: VehicleTripSummaryActivity): RecyclerView =
        ReportViews.pageList(at.window.decorView, R.id.viewPagerVehicleTripSummary, R.id.rvVehicleTrip)

    /** Transporter name → trips, as the list shows them. */
    private fun trips() = ReportViews.readRows(list()) { text(it, R.id.tvTransporterName) to text(it, R.id.tvTransportersTotalTrip).toInt() }.toMap()

    /** Vehicle number → trips, as the list shows them. */
    private fun vehicleTrips(at: VehicleTripSummaryActivity) =
        ReportViews.readRows(vehicles(at)) { text(it, R.id.tvVehicleName) to text(it, R.id.tvVehicleTrip).toInt() }.toMap()

    /**
     * Tab 4 is the custom tab; it opens the two-date picker, and awaitAnswer returns once the
     * loading dialog of the request that Apply sends has closed.
     */
    private fun pick(from: LocalDateTime, to: LocalDateTime) {
        ReportViews.tapTab(screen.get().window.decorView, 4)
        ReportViews.pickRange(from, to)
        ReportViews.awaitAnswer()
    }

    /** Taps a transporter row; returns the vehicle screen once its list has come. */
    private fun openVehicles(transporter: String): ActivityController<VehicleTripSummaryActivity> {
        // rowWith fails if no row shows the name; forward pauses this screen, starts the vehicle
        // screen and stops this one, in that order.
        ReportViews.rowWith(list(), R.id.tvTransporterName, transporter).performClick()
        val next = ReportViews.forward(screen, VehicleTripSummaryActivity::class.java)
        // Two rows, as every transporter here has two vehicles.
        ReportViews.awaitRows({ vehicles(next.get()) }, 2)
        return next
    }

    @Test
    fun transportersWithTheirFiguresInThePeriodAndSearchByName() {
        val seed = Seed(server)
        open()
        // Midnight today in the users' zone, so each expected figure is the number of seed trips
        // of transporter 1, 2 or 3 starting since then.
        val today = seed.startOfToday()
        assertEquals(mapOf("Deccan Roadways" to seed.trips(today, transporters = setOf(1)).size,
            "Konkan Carriers" to seed.trips(today, transporters = setOf(2)).size,
            "Nashik Freight Lines" to seed.trips(today, transporters = setOf(3)).size), trips())

        // Twenty days back until now; the counts below are fixed for this window.
        pick(daysAgo(20), now())
        assertEquals(mapOf("Deccan Roadways" to 12, "Konkan Carriers" to 6, "Nashik Freight Lines" to 7), trips())
        val deccan = ReportViews.rowWith(list(), R.id.tvTransporterName, "Deccan Roadways")
        assertEquals("2", text(deccan, R.id.tvTransportersTotalVehicle))
        // Distance and running time are checked only by format, for example "12.5 km" and "03:07
        // hr".
        assertTrue(text(deccan, R.id.tvDistance).matches(Regex("\\d+\\.\\d km")))
        assertTrue(text(deccan, R.id.tvRunning).matches(Regex("\\d\\d:\\d\\d hr")))
        AppTestSupport.screenshot(screen.get(), "H-transporter-summary")

        // Every seed transporter has two vehicles: the order by vehicles cannot differ, the panel works.
        val toolbar = screen.get().findViewById<Toolbar>(R.id.toolbar)
        ReportViews.sort(toolbar, screen.get().window.decorView, R.id.tvMaxToMin)
        assertEquals(listOf("2", "2", "2"), ReportViews.texts(list(), R.id.tvTransportersTotalVehicle))
        // The query is lower case and the name is capitalized, so this holds only when the search
        // ignores case.
        ReportViews.search(toolbar, "konkan")
        assertEquals(listOf("Konkan Carriers"), ReportViews.texts(list(), R.id.tvTransporterName))
    }

    @Test
    fun aTransporterWithAOneLetterOrNoNameGetsItsRow() {
        // Rows are parsed as the server sends them; a one-letter name and an empty name must each
        // still yield a row showing exactly that text.
        val list = ReportViews.bind(TransportSummaryAdapter(), TransporterSummaryData::class.java,
            """{"transporter_name":"K","total_vehicle":2}""", """{"transporter_name":"","total_vehicle":1}""")
        assertEquals(listOf("K", ""), AppTestSupport.texts(list, R.id.tvTransporterName))
    }

    @Test
    fun aTransporterRowOpensItsVehiclesWithTheirFiguresAndSearchByVehicle() {
        open()
        pick(daysAgo(20), now())
        val deccan = openVehicles("Deccan Roadways")
        val at = deccan.get()
        assertEquals("Deccan Roadways", text(at.window.decorView, R.id.tvVehicleTripTransporterName))
        // Seven plus five is the twelve trips of this transporter's row in the same window, so the
        // vehicle screen loaded the picked period.
        assertEquals(mapOf("MH12AB1001" to 7, "MH12AB1002" to 5), vehicleTrips(at))
        val row = ReportViews.rowWith(vehicles(at), R.id.tvVehicleName, "MH12AB1001")
        assertTrue(text(row, R.id.tvVehicleTripDistance).matches(Regex("\\d+\\.\\d km")))
        assertTrue(text(row, R.id.tvDelay).matches(Regex("\\d\\d:\\d\\d hr")))
        assertTrue(text(row, R.id.tvVehicleTripViolation).matches(Regex("\\d+ ${at.getString(R.string.violation)}")))
        AppTestSupport.screenshot(at, "H-vehicle-trip-summary")
        // A fragment of the number narrows the list to the one vehicle whose number contains it.
        ReportViews.search(at.findViewById(R.id.toolbar), "1002")
        assertEquals(listOf("MH12AB1002"), ReportViews.texts(vehicles(at), R.id.tvVehicleName))

        ReportViews.back(deccan, screen)
        // After back, a second transporter's vehicles come from the same period: five plus two is
        // the seven of its row.
        assertEquals(mapOf("MH15EF3001" to 5, "MH15EF3002" to 2), vehicleTrips(openVehicles("Nashik Freight Lines").get()))
    }

    @Test
    fun aVehicleRowOpensItsTripsTheirCountAndTotalDistance() {
        open()
        pick(daysAgo(20), now())
        val deccan = openVehicles("Deccan Roadways")
        // Each pass opens one vehicle's trips and goes back, so the vehicle screen is in front
        // again for the next pass.
        for ((vehicle, count) in listOf("MH12AB1001" to 7, "MH12AB1002" to 5)) {
            ReportViews.rowWith(vehicles(deccan.get()), R.id.tvVehicleName, vehicle).performClick()
            val detail = ReportViews.forward(deccan, VehicleTripDetailActivity::class.java)
            val rows = ReportViews.awaitRows({ detail.get().findViewById(R.id.rvVehicleTripDetail) }, count)
            val root = detail.get().window.decorView
            assertEquals(vehicle, text(root, R.id.tvVehicleTripDetailName))
            // The total is zero-padded: seven trips read "07" followed by the trip word; this
            // expectation holds only for counts below ten.
            assertEquals("0$count ${root.context.getString(R.string.trip)}", text(root, R.id.tvVehicleTripTotalTrips))
            // Adds up the row distances; the total must equal that sum formatted with at most two
            // decimals, for example rows of 10.5 and 3.25 giving 13.75.
            val km = ReportViews.texts(rows, R.id.tvVehicleTripDetailDistance).sumOf { it.removeSuffix(" km").toDouble() }
            assertEquals("${DecimalFormat(".##").format(km)} ${root.context.getString(R.string.km)}", text(root, R.id.tvVehicleTripTotalDistance))
            // Scrolls the first row into view before the screenshot.
            ReportViews.rowAt(rows, 0)
            AppTestSupport.screenshot(detail.get(), "H-vehicle-trip-detail-$vehicle")
            ReportViews.back(detail, deccan)
        }
    }

    /** The vehicle screens load the period of the transporter tab they were opened from. */
    @Test
    fun theVehicleScreensKeepThePeriodOfTheTransporterTab() {
        val seed = Seed(server)
        open()
        // Tab 0 starts at midnight today, tab 3 at the first of the month, the same starts
        // Seed.period uses.
        for ((tab, from) in listOf(0 to seed.startOfToday(), 3 to seed.startOfMonth())) {
            ReportViews.tapTab(screen.get().window.decorView, tab)
            ReportViews.awaitAnswer()
            val deccan = openVehicles("Deccan Roadways")
            // The vehicle screen opens on the same tab as the transporter screen it came from.
            assertEquals(tab, deccan.get().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
            // Seed.vehicleTrips counts the trips of transporter 1's vehicles starting at or after
            // the tab's start.
            assertEquals(seed.vehicleTrips(1, from), vehicleTrips(deccan.get()))
            ReportViews.back(deccan, screen)
        }

        // A window closed on both ends: from midnight twenty days ago to midnight ten days ago.
        pick(daysAgo(20), daysAgo(10))
        val deccan = openVehicles("Deccan Roadways")
        // The same bounds, turned into epoch milliseconds in the users' zone, give the expected
        // counts.
        val expected = seed.vehicleTrips(1, seed.millis(daysAgo(20)), seed.millis(daysAgo(10)))
        assertEquals(expected, vehicleTrips(deccan.get()))
        ReportViews.rowWith(vehicles(deccan.get()), R.id.tvVehicleName, "MH12AB1001").performClick()
        val detail = ReportViews.forward(deccan, VehicleTripDetailActivity::class.java)
        // The trip list must show as many rows as that vehicle's count in the window.
        ReportViews.awaitRows({ detail.get().findViewById(R.id.rvVehicleTripDetail) }, expected.getValue("MH12AB1001"))
    }

    @Test
    fun offlineTransporterAndVehicleRowsOpenNothingAndTellSo() {
        open()
        // The vehicle screen is opened while online; only then does the connection go, so both
        // screens see no network on their next tap.
        val deccan = openVehicles("Deccan Roadways")
        shadowOf(screen.get().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        // A tap on the first row must start no activity and must show an alert whose message is
        // the no-internet text.
        fun tapAndExpectNotice(at: android.app.Activity, list: RecyclerView) {
            ReportViews.rowAt(list, 0).performClick()
            AppTestSupport.frames()
            assertNull(shadowOf(at).nextStartedActivity)
            val notice = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(notice.isShowing)
            assertEquals(at.getString(R.string.no_internet), notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        }
        tapAndExpectNotice(deccan.get(), vehicles(deccan.get()))
        // Back brings the transporter screen to the front again so it can be checked the same way.
        ReportViews.back(deccan, screen)
        tapAndExpectNotice(screen.get(), list())
    }
}
