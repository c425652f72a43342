/*
 * Checks the dashboard that login opens, against the polling server of PollingServerTest. The
 * first test waits until the total reads 6, then moves the main looper's clock to count requests
 * for live data. The second compares the eight status tiles with the seed's counts and taps them:
 * a tile with no vehicles shows a toast and starts nothing, while a tile with vehicles opens
 * VehicleStatusActivity with its status code.
 */
package com.welratec.logytrak.ui.dashboard

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.vehiclestatus.VehicleStatusActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 5 and 6: the dashboard that login opens for a user with screen right 2551. */
class DashboardJobTest : PollingServerTest() {

    @Test
    fun dashboardShowsTheFleetTotalAndAsksAgainEvery30Seconds() {
        val main = AppTestSupport.login()
        assertTrue(idleUntil { text(main, R.id.tvTotalVehicle) == "6" })
        AppTestSupport.screenshot(main, "dashboard")
        assertEquals(1, liveRequests())
        // Moving the clock 29 seconds and then 1 more shows that no second request goes out before
        // 30 seconds and one goes out at 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(1, liveRequests())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(idleUntil { liveRequests() == 2 })
        // A condition that never holds makes idleUntil run the looper for a full second, giving
        // the second answer time to be shown.
        idleUntil(1) { false }
        // the second answer replaces the counts instead of adding to them
        assertEquals("6", text(main, R.id.tvTotalVehicle))
        assertEquals(SEED_TILES, TILES.map { text(main, it) })
    }

    @Test
    fun tilesCountEachStatusAndOpenTheListOfATappedOneOrSayItIsEmpty() {
        val main = AppTestSupport.login()
        idleUntil { text(main, R.id.tvTotalVehicle) == "6" }
        assertEquals(SEED_TILES, TILES.map { text(main, it) })

        main.findViewById<View>(R.id.viewAtYard).performClick()
        assertEquals(main.getString(R.string.no_vehicle_found), ShadowToast.getTextOfLatestToast())
        // The empty At yard tile must start no screen.
        assertNull(shadowOf(main).nextStartedActivity)

        main.findViewById<View>(R.id.viewInTransit).performClick()
        val list = AppTestSupport.follow(main, VehicleStatusActivity::class.java)
        // The In transit tile passes status code 6. The -1 default would mean the extra was
        // missing.
        assertEquals(6, list.intent.getIntExtra("vehicleStatusAt", -1))
        assertEquals(main.getString(R.string.in_transit), text(list, R.id.topVehicleStatus))
    }

    companion object {
        /**
         * Same order as SEED_TILES, whose counts 1+1+0+1+1+1+0+1 add up to the total of 6.
         */
        val TILES = listOf(R.id.tvAtCustomer, R.id.tvAtPlant, R.id.tvAtYard, R.id.tvBackToPlant,
            R.id.tvInTransit, R.id.tvUnDeploy, R.id.tvOthers, R.id.tvNoData)
        /** The seed's six vehicles at server start: one each at customer, plant, back to plant, in transit, undeployed, no data. */
        val SEED_TILES = listOf("1", "1", "0", "1", "1", "1", "0", "1")

        /**
         * Returns null when the activity has no view with this id, so a comparison fails instead
         * of throwing.
         */
        fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
    }
}
