/*
 * Checks further rules of the live tracking map: a refresh keeps the chosen filter, polling stops
 * once the map is left, vehicles without data are counted but get no marker, and a marker tapped
 * offline asks for a connection. open logs in and waits for the first cluster and running truck,
 * so each test starts from a drawn map.
 */
package com.welratec.logytrak.ui.livetracking

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.dashboard.PollingServerTest
import com.welratec.logytrak.ui.livetracking.LiveScreen.Companion.RUNNING_TRUCK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LiveTrackingRulesTest : PollingServerTest() {

    private fun open() = LiveScreen(AppTestSupport.login()).apply { assertShows("cluster", RUNNING_TRUCK) }

    @Test
    fun aRefreshKeepsTheChosenFilterAndPollingStopsWhenTheMapIsLeft() {
        val live = open()
        live.filter(R.id.panelTripStatus, live.main.getString(R.string.on_trip))
        live.assertShows(RUNNING_TRUCK, RUNNING_TRUCK)
        // The count and markers before the refresh let the check prove that exactly one poll
        // happened and that its answer was drawn anew under the same on-trip filter.
        val polls = liveRequests()
        val shown = live.map.markers.toSet()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(idleUntil { liveRequests() == polls + 1 })
        live.assertShows(RUNNING_TRUCK, RUNNING_TRUCK, replaced = shown)
        assertEquals("2", live.text(R.id.tvTripStatusCount))

        // After the map is left, 60 simulated seconds, two refresh periods, must bring no further
        // request.
        live.main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_notification
        idleUntil(1) { false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        idleUntil(1) { false }
        assertEquals(polls + 1, liveRequests())
    }

    @Test
    fun vehiclesWithoutDataAreCountedButGetNoMarker() {
        val live = open()
        // Tab 8 holds only the vehicle without data: it counts as 1, yet the map shows no marker.
        live.selectTab(8)
        assertTrue(idleUntil { live.text(R.id.tvTotalVehicle) == "1" })
        live.assertShows()
    }

    @Test
    fun aMarkerTappedOfflineAsksForAConnectionAndOpensNothing() {
        val live = open()
        val connectivity = live.main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the marker tap starts no activity and shows the no-internet
        // alert instead.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        live.map.performMarkerClick(live.map.markers.first { live.icon(it) == RUNNING_TRUCK })
        assertNull(shadowOf(live.main).nextStartedActivity)
        assertEquals(live.main.getString(R.string.no_internet), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
