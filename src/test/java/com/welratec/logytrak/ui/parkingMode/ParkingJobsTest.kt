/*
 * Tests the parking screen reached from the settings grid, parking mode and ParkingService, on top
 * of ParkingTest's world. The world moves vehicles, and its tick and after30s calls advance time
 * until a condition holds. The ParkingWorld helpers read the listed numbers, rows, switches, the
 * map and the parked ids and rows. openParking logs in, opens the parking tile and waits for all
 * six vehicles. Later steps poll with idleUntil, because parking, unparking and refreshes complete
 * after the tap.
 */
package com.welratec.logytrak.ui.parkingMode

import android.app.Notification
import android.content.Context
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.blinks
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.map
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.numbers
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.parkedIds
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.parkedRows
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.rowOf
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.search
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.startedParkingService
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.switchOf
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.violators
import com.welratec.logytrak.ui.setting.SettingActivity
import com.welratec.logytrak.ui.setting.SettingViews.look
import com.welratec.logytrak.ui.setting.SettingViews.openSetting
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 38–40: the parking screen, parking mode and ParkingService, from the settings grid. */
class ParkingJobsTest : ParkingTest() {
    private fun openParking(): SettingActivity {
        val main = AppTestSupport.login()
        val screen = openSetting(main, main.getString(R.string.parking))
        // Ticks the world until the six vehicles are listed; false if they never are.
        assertTrue(world.tick { numbers(screen).size == 6 })
        return screen
    }

    @Test
    fun job38_parkingShowsTheVehiclesRefreshesEvery30sSearchesAndZoomsToATappedOne() {
        val screen = openParking()
        // Listed in this order when no search is set.
        assertEquals(listOf("MH12AB1001", "MH12AB1002", "MH14CD2001", "MH14CD2002", "MH15EF3001", "MH15EF3002"), numbers(screen))
        val map = map(screen)
        assertTrue(idleUntil { map.markers.isNotEmpty() })
        look(screen, "parking")

        // The search narrows the list to the one vehicle that matches.
        search(screen, "chakan")
        assertTrue(idleUntil { numbers(screen) == listOf("MH14CD2001") })
        // Meanwhile MH12AB1001 reaches the plant; the next refresh shows it under the same search.
        world.move(1, 18.7606, 73.8636)
        // after30s moves time past the 30-second refresh; the moved vehicle now matches the same
        // search and joins the list.
        assertTrue(world.after30s { numbers(screen) == listOf("MH12AB1001", "MH14CD2001") })
        search(screen, "MH99")
        // A search that matches nothing empties the list.
        assertTrue(idleUntil { numbers(screen).isEmpty() })
        search(screen, "")
        assertTrue(idleUntil { numbers(screen).size == 6 })

        // Tapping a row centres the map on that vehicle's position at zoom 15.6.
        rowOf(screen, "MH12AB1002").findViewById<View>(R.id.lay).performClick()
        assertEquals(LatLng(18.5089, 73.9259), map.cameraPosition.target)
        assertEquals(15.6f, map.cameraPosition.zoom)
    }

    @Test
    fun job39_theSwitchOfAStoppedVehicleParksItAndUnparksIt() {
        val screen = openParking()
        assertEquals(View.GONE, switchOf(screen, "MH12AB1001").visibility) // running: it cannot be parked
        switchOf(screen, "MH12AB1002").performClick()
        // Parking completes after the tap, so the parked ids are polled.
        assertTrue(idleUntil { parkedIds() == setOf("2") })
        // Parking the first vehicle starts ParkingService.
        assertNotNull(startedParkingService())
        switchOf(screen, "MH14CD2001").performClick()
        assertTrue(idleUntil { parkedIds() == setOf("2", "3") })
        assertEquals(listOf(2, 3), parkedRows())
        // The parked objects are stored as a JSON array; the second entry is object 3, at the
        // latitude where it was parked.
        val posted = JSONArray(screen.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ParkingObjectData", ""))
        assertEquals("3", posted.getJSONObject(1).getString("object_id"))
        assertEquals("18.7606", posted.getJSONObject(1).getString("lat"))

        switchOf(screen, "MH12AB1002").performClick()
        switchOf(screen, "MH14CD2001").performClick()
        // Tapping both switches again unparks both, clearing the parked ids and rows.
        assertTrue(idleUntil { parkedIds().isEmpty() && parkedRows().isEmpty() })
        // With nothing parked, the service is stopped.
        assertEquals(ParkingService::class.java.name, shadowOf(screen.application).nextStoppedService.component!!.className)
    }

    @Test
    fun job40_theServiceMarksAParkedVehicleThatMovedSoundsTheSirenAndTheScreenShowsIt() {
        val screen = openParking()
        switchOf(screen, "MH12AB1002").performClick()
        switchOf(screen, "MH14CD2001").performClick()
        assertTrue(idleUntil { parkedIds() == setOf("2", "3") })
        // Builds the service from the intent the screen started it with, then creates and starts
        // it.
        val service = AppTestSupport.buildService(ParkingService::class.java, startedParkingService()).create().startCommand(0, 1).get()
        val watching = shadowOf(service).lastForegroundNotification
        // While watching, it runs in the foreground with the parking-mode text.
        assertEquals(screen.getString(R.string.parking_mode_on), watching.extras.getString(Notification.EXTRA_TEXT))

        world.move(3, 18.7700, 73.8636) // a kilometre north of where it was parked
        // Only the moved vehicle, 3, is reported; vehicle 2 has not moved.
        assertTrue(world.tick { violators() == listOf(3) })
        assertTrue(idleUntil { world.sirenPlays() })
        // The moved vehicle moves to the top of the list and blinks; the other parked one does
        // not.
        assertTrue(idleUntil { numbers(screen).first() == "MH14CD2001" && blinks(rowOf(screen, "MH14CD2001")) })
        assertFalse(blinks(rowOf(screen, "MH12AB1002")))
        look(screen, "parking-violation")
    }
}
