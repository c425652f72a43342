/*
 * Checks the live tracking map through LiveScreen on a phone-sized screen, against the polling
 * test server, whose liveRequests count tells how often the map asked for live data. Every test
 * logs in, opens the map from the bottom navigation and waits for the first markers, then works on
 * period tabs, the 30-second refresh, the trip and vehicle status filters, map settings and
 * whether they survive leaving the screen, the vehicle search dialog, and taps on markers and
 * clusters. Marker checks compare sorted icon names, where "cluster" stands for a drawn cluster
 * count.
 */
package com.welratec.logytrak.ui.livetracking

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.dashboard.PollingServerTest
import com.welratec.logytrak.ui.livetracking.LiveScreen.Companion.INACTIVE_TRAILER
import com.welratec.logytrak.ui.livetracking.LiveScreen.Companion.RUNNING_TRUCK
import com.welratec.logytrak.ui.livetracking.LiveScreen.Companion.STOPPED_TANKER
import com.welratec.logytrak.ui.livetracking.LiveScreen.Companion.STOPPED_TRUCK
import com.welratec.logytrak.ui.vehiclestatus.VehicleStatusJobTest.Companion.openedDetail
import com.welratec.logytrak.ui.vehiclestatus.VehicleStatusJobTest.Companion.vehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 9 to 12: the live tracking map (screen right 2480), on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LiveTrackingJobTest : PollingServerTest() {

    @Test
    fun mapShowsClusteredVehiclesWithTheirIconsReloadsByTabAndRefreshesEvery30Seconds() {
        val live = LiveScreen(AppTestSupport.login())
        // four vehicles around Pune make one cluster; MH15EF3001 runs alone near Nashik; the no-data car has no marker
        live.assertShows("cluster", RUNNING_TRUCK)
        // The total counts all six vehicles: four in the cluster, the lone running truck and the
        // one without data, which gets no marker.
        assertEquals("6", live.text(R.id.tvTotalVehicle))
        AppTestSupport.screenshot(live.main, "live-tracking")
        // Each tab reloads the markers for its own subset; tab 1 holds just the stopped tanker,
        // and the total follows with 1.
        live.selectTab(1)
        live.assertShows(STOPPED_TANKER)
        assertEquals("1", live.text(R.id.tvTotalVehicle))
        live.selectTab(2)
        live.assertShows(STOPPED_TRUCK)

        // The poll count and the markers drawn now are kept, so the check below can prove that one
        // more request went out and that new markers replaced these.
        val polls = liveRequests()
        val shown = live.map.markers.toSet()
        // Advancing the main looper's clock by 30 seconds fires the periodic refresh without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(idleUntil { liveRequests() == polls + 1 })
        live.assertShows(STOPPED_TRUCK, replaced = shown)
    }

    @Test
    fun tripAndVehicleStatusFiltersNarrowTheMarkers() {
        val live = LiveScreen(AppTestSupport.login())
        live.assertShows("cluster", RUNNING_TRUCK)
        // The on-trip filter leaves two running trucks; they no longer cluster and appear as two
        // markers, and the filter panel closes once an option is chosen.
        live.filter(R.id.panelTripStatus, live.main.getString(R.string.on_trip))
        live.assertShows(RUNNING_TRUCK, RUNNING_TRUCK)
        assertEquals(listOf(live.main.getString(R.string.on_trip), "2"), listOf(live.text(R.id.tvTripStatusLabel), live.text(R.id.tvTripStatusCount)))
        assertEquals(View.GONE, live.view<View>(R.id.panelFilter).visibility)

        // The vehicle status filter adds to the trip filter: no vehicle is both on trip and
        // stopped, so the map empties and the count reads 0.
        live.filter(R.id.panelVehicleStatus, live.main.getString(R.string.stop))
        live.assertShows()
        assertEquals("0", live.text(R.id.tvVehicleStatusCount))
        // Off trip covers the other 6 − 2 = 4 vehicles, and of those, 2 are stopped: the tanker
        // and a truck.
        live.filter(R.id.panelTripStatus, live.main.getString(R.string.off_trip))
        live.assertShows(STOPPED_TANKER, STOPPED_TRUCK)
        assertEquals(listOf("4", "2"), listOf(live.text(R.id.tvTripStatusCount), live.text(R.id.tvVehicleStatusCount)))
        AppTestSupport.screenshot(live.main, "live-tracking-filtered")
    }

    @Test
    fun mapTypeTrafficAndClusteringTakeEffectAndTypeAndTrafficAreKept() {
        val live = LiveScreen(AppTestSupport.login())
        live.assertShows("cluster", RUNNING_TRUCK)
        // The map starts as a normal map with traffic shown.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, live.map.mapType)
        assertTrue(live.map.isTrafficEnabled)
        live.view<View>(R.id.btnMapSettings).performClick()
        // The settings panel is laid out with a real height before it is captured and tapped.
        assertTrue(idleUntil { live.view<View>(R.id.layMapSetting).isShown && live.view<View>(R.id.layMapSetting).height > 0 })
        AppTestSupport.screenshot(live.main, "live-tracking-settings")
        live.view<View>(R.id.rbtnSatellite).performClick()
        live.view<View>(R.id.chkTraffic).performClick()
        // With clustering off, all five vehicles that have a location get their own marker.
        live.view<View>(R.id.chkCluster).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, live.map.mapType)
        assertFalse(live.map.isTrafficEnabled)
        live.assertShows(RUNNING_TRUCK, RUNNING_TRUCK, STOPPED_TRUCK, STOPPED_TANKER, INACTIVE_TRAILER)
        live.view<View>(R.id.viewMapSettings).performClick()
        assertEquals(View.GONE, live.view<View>(R.id.layMapSetting).visibility)

        // Going to the dashboard and back builds a new fragment and map; the type and traffic
        // choices are restored there, while clustering is on again, as the cluster marker shows.
        live.main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_dashboard
        idleUntil { live.main.findViewById<View>(R.id.viewAtCustomer) != null }
        val again = LiveScreen(live.main)
        again.assertShows("cluster", RUNNING_TRUCK)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, again.map.mapType)
        assertTrue(again.view<AppCompatRadioButton>(R.id.rbtnSatellite).isChecked)
        assertFalse(again.map.isTrafficEnabled)
    }

    @Test
    fun searchOpensAVehicleByNumberAMarkerTapOpensItsVehicleAndAClusterTapZoomsIn() {
        val live = LiveScreen(AppTestSupport.login())
        live.assertShows("cluster", RUNNING_TRUCK)
        live.view<View>(R.id.btnSearch).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<RecyclerView>(R.id.rvItem)
        // Only rows actually shown count, so rows hidden by the search do not inflate the list.
        val numbers = { (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.filter { it.isShown }.map { it.text.toString() } }
        // The search lists all six vehicles, including the one without data that has no marker.
        assertTrue(idleUntil { numbers().size == 6 })
        val search = dialog.findViewById<SearchView>(R.id.searchView)
        // A lowercase query matches the two MH15 vehicles, and an unknown prefix shows the no-data
        // view instead of rows.
        search.setQuery("mh15", false)
        assertTrue(idleUntil { numbers() == listOf("MH15EF3001", "MH15EF3002") })
        AppTestSupport.screenshot(dialog.window!!.decorView, "live-tracking-search")
        search.setQuery("KA01", false)
        assertTrue(idleUntil { dialog.findViewById<View>(R.id.tv_no_data).isShown })
        search.setQuery("3002", false)
        assertTrue(idleUntil { numbers() == listOf("MH15EF3002") })
        // Tapping a search row opens that vehicle's detail and closes the search dialog.
        rows.getChildAt(0).performClick()
        assertEquals("MH15EF3002", vehicle(openedDetail(live.main)).vehicleNumber)
        assertFalse(dialog.isShowing)

        // The only running truck marker outside the cluster belongs to MH15EF3001, so tapping it
        // opens that vehicle.
        live.map.performMarkerClick(live.map.markers.first { live.icon(it) == RUNNING_TRUCK })
        assertEquals("MH15EF3001", vehicle(openedDetail(live.main)).vehicleNumber)

        val zoom = live.map.cameraPosition.zoom
        // A tap on the cluster zooms the camera in far enough for its four vehicles to split into
        // separate markers.
        live.map.performMarkerClick(live.map.markers.first { live.icon(it) == "cluster" })
        live.assertShows(RUNNING_TRUCK, STOPPED_TRUCK, STOPPED_TANKER, INACTIVE_TRAILER)
        assertTrue(live.map.cameraPosition.zoom > zoom)
    }
}
