/*
 * Checks three dashboard rules against the test server: live polling pauses while another bottom
 * tab is shown, a refused refresh leaves the shown counts alone, and a tile tapped without a
 * network opens nothing. Each test logs in and waits until the total vehicle tile reads 6, so
 * every later assertion starts from the same loaded state. Time moves on only through the main
 * looper's idleFor, which the base class ties the polling timers to.
 */
package com.welratec.logytrak.ui.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.dashboard.DashboardJobTest.Companion.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DashboardRulesTest : PollingServerTest() {

    @Test
    fun pollingStopsWhileAnotherTabIsShownAndStartsAgainOnReturn() {
        val main = AppTestSupport.login()
        idleUntil { text(main, R.id.tvTotalVehicle) == "6" }
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        nav.selectedItemId = R.id.navigation_notification
        // Sixty seconds on the looper clock would span several poll ticks if the dashboard were
        // still polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        idleUntil(1) { false }
        // Only the request made when the dashboard first loaded is counted.
        assertEquals(1, liveRequests())
        nav.selectedItemId = R.id.navigation_dashboard
        // Coming back to the dashboard tab sends a fresh request, so the count reaches 2 and the
        // total still reads 6.
        assertTrue(idleUntil { liveRequests() == 2 && text(main, R.id.tvTotalVehicle) == "6" })
    }

    @Test
    fun aRefusedRefreshIsToastedAndTheShownCountsStay() {
        val main = AppTestSupport.login()
        idleUntil { text(main, R.id.tvTotalVehicle) == "6" }
        // the user is gone from the server by the next poll
        AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt("userId", 99).commit()
        // Thirty seconds on the looper clock is the wait this test uses for the next poll to reach
        // the server with user id 99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Unknown user, please login again" })
        // The counts loaded before the refusal stay on screen rather than being cleared.
        assertEquals("6", text(main, R.id.tvTotalVehicle))
        assertEquals("1", text(main, R.id.tvAtCustomer))
    }

    @Test
    fun aTileTappedOfflineAsksForAConnectionAndOpensNothing() {
        val main = AppTestSupport.login()
        idleUntil { text(main, R.id.tvTotalVehicle) == "6" }
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the connectivity check report the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.viewAtCustomer).performClick()
        // A null next activity shows that the tap started no screen.
        assertNull(shadowOf(main).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.no_internet), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
