/*
 * Covers the path from the dashboard tile to the vehicle: the At Customer tile opens
 * VehicleStatusActivity, its rows are filtered through the toolbar's SearchView, and a row tap
 * opens VehicleDetailActivity. Before each test the stub server is restarted on an edited copy of
 * its seed, so that two vehicles count as at a customer. The companion helpers read the list from
 * the RecyclerView's attached children and read the opened screen from the intent Robolectric
 * recorded. VehicleStatusRulesTest reuses them.
 */
package com.welratec.logytrak.ui.vehiclestatus

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.dashboard.DashboardJobTest.Companion.text
import com.welratec.logytrak.ui.vehicledetail.VehicleDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

/** Jobs 7 and 8: a dashboard tile's vehicles, searched by number; a row opens the vehicle. */
class VehicleStatusJobTest : ServerTest() {

    @Before
    fun twoVehiclesAtACustomer() {
        // MH14CD2001 drives from its plant to the Hadapsar Depot customer, where MH12AB1002 stands
        val seed = File("stubs/server/seed.json").readText()
        // Edits the seed text directly; if the pattern were absent, replace would change nothing,
        // and the assertNotEquals below fails instead of letting the test run on unmoved data.
        val moved = seed.replace("[50, 18.7606, 73.8636, 1], [1, 18.7606, 73.8636, 1]]", "[50, 18.7606, 73.8636, 1], [1, 18.5089, 73.9259, 1]]")
        assertNotEquals(seed, moved)
        // The edited seed goes to a temporary file that is deleted when the JVM exits.
        val file = File.createTempFile("seed", ".json").apply { writeText(moved); deleteOnExit() }
        server.stop()
        System.setProperty("stub.seed", file.path)
        // stub.seed is read while the new server starts and is cleared in finally, so servers
        // started later use the default seed even if start throws.
        try { server = StubServer.start(0) } finally { System.clearProperty("stub.seed") }
        // The app is pointed at the new server's url after the restart.
        AppTestSupport.pointAppAt(server.url())
    }

    @Test
    fun aTappedTileListsItsVehiclesSearchesThemByNumberAndOpensARow() {
        val main = AppTestSupport.login()
        // Waiting for the tile to read 2 ensures the list opened next has both vehicles to show.
        idleUntil { text(main, R.id.tvAtCustomer) == "2" }
        main.findViewById<View>(R.id.viewAtCustomer).performClick()
        val list = AppTestSupport.follow(main, VehicleStatusActivity::class.java)
        idleUntil { rows(list).size == 2 }
        // The list shows MH12AB1002 before MH14CD2001.
        assertEquals(listOf("MH12AB1002", "MH14CD2001"), rows(list))
        AppTestSupport.screenshot(list, "vehicle-status")

        val search = list.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        // Expands the collapsed search view before any query is typed into it.
        search.findViewById<View>(R.id.search_button).performClick()
        // The lowercase "mh14" still matches MH14CD2001, so the search ignores case.
        search.setQuery("mh14", false)
        idleUntil { rows(list).size == 1 }
        assertEquals(listOf("MH14CD2001"), rows(list))
        search.setQuery("KA01", false)
        idleUntil { rows(list).isEmpty() }
        // A query that matches nothing leaves no rows and shows the no-data view; clearing the
        // query brings both rows back and hides it again.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvNoData).visibility)
        AppTestSupport.screenshot(list, "vehicle-status-none")
        search.setQuery("", false)
        idleUntil { rows(list).size == 2 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvNoData).visibility)

        row(list, "MH12AB1002").performClick()
        val detail = openedDetail(list)
        assertEquals("MH12AB1002", vehicle(detail).vehicleNumber)
        // The list adds fromVehicleStatus to the intent, the same extra that VehicleScreens.open
        // sets when asked.
        assertTrue(detail.getBooleanExtra("fromVehicleStatus", false))
    }

    companion object {
        /** The intent of the vehicle detail screen that [from] opened. */
        fun openedDetail(from: Activity): Intent {
            // nextStartedActivity removes the intent it returns, so a second call for the same tap
            // gets null.
            val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen opened")
            assertEquals(VehicleDetailActivity::class.java.name, intent.component?.className)
            return intent
        }

        fun vehicle(detail: Intent) = detail.getSerializableExtra("liveTrackingData") as LiveTrackingData

        /**
         * Reads only the children attached to the RecyclerView, so rows scrolled out of view are
         * not seen; these lists are short enough to fit.
         */
        private fun views(list: Activity) = list.findViewById<RecyclerView>(R.id.rvVehicleStatus).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

        fun rows(list: Activity) = views(list).map { it.findViewById<TextView>(R.id.tvVehicleNo).text.toString() }

        /**
         * Throws NoSuchElementException when no attached row shows the number.
         */
        fun row(list: Activity, number: String) = views(list).first { it.findViewById<TextView>(R.id.tvVehicleNo).text == number }
    }
}
