/*
 * Checks parking mode from start to end against the stub server. parkTwo logs in, opens the
 * parking screen, parks two vehicles with their row switches and builds ParkingService from the
 * intent the app started. Each test then puts a new fix for a vehicle on the server with
 * world.move and runs the app's timers with world.tick or world.after30s. Results are read from
 * three places the app shares: the parked ids in the "sp" preferences, the violate_status column
 * of the parking table, and the MediaPlayer that Utility holds.
 */
package com.welratec.logytrak.ui.parkingMode

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.blinks
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.numbers
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.parkedIds
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.rowOf
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.startedParkingService
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.switchOf
import com.welratec.logytrak.ui.parkingMode.ParkingWorld.Companion.violators
import com.welratec.logytrak.ui.setting.SettingActivity
import com.welratec.logytrak.ui.setting.SettingViews.look
import com.welratec.logytrak.ui.setting.SettingViews.openSettingController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog

/** The rules and error paths of parking mode and its watch. */
class ParkingRulesTest : ParkingTest() {
    /** Opens the parking screen and parks MH12AB1002 (id 2) and MH14CD2001 (id 3); the app starts its watch. */
    private fun parkTwo(): Pair<ActivityController<SettingActivity>, ServiceController<ParkingService>> {
        val main = AppTestSupport.login()
        val controller = openSettingController(main, main.getString(R.string.parking))
        val screen = controller.get()
        // The list is filled by the app's refresh on the test clock, so tick runs the due timer
        // actions until all six rows are there; switchOf would throw if a row were missing.
        assertTrue(world.tick { numbers(screen).size == 6 })
        switchOf(screen, "MH12AB1002").performClick()
        switchOf(screen, "MH14CD2001").performClick()
        // Parking is confirmed through the string id set the app keeps in preferences, waiting for
        // it rather than reading it once.
        assertTrue(idleUntil { parkedIds() == setOf("2", "3") })
        // startedParkingService empties Robolectric's started-service queue and returns the last
        // intent only if it names ParkingService. The service built from that intent is created
        // and given start id 1, so the siren and timers belong to a running watch.
        val service = AppTestSupport.buildService(ParkingService::class.java, startedParkingService()).create().startCommand(0, 1)
        return controller to service
    }

    /**
     * Only notifications titled with the parking_violation string count, so other notifications
     * cannot break the empty and single checks.
     */
    private fun notifications(): List<Notification> =
        shadowOf(AppTestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .filter { it.extras.getString(Notification.EXTRA_TITLE) == AppTestSupport.app.getString(R.string.parking_violation) }

    @Test
    fun withTheParkingScreenAwayAViolationIsNotifiedAndItsTapShowsTheVehicle() {
        val (controller, _) = parkTwo()
        controller.pause().stop() // the user leaves the parking screen
        // A standing fix for vehicle 3 at a new position; the clock is moved 30 s so that the
        // app's refresh picks it up.
        world.move(3, 18.7700, 73.8636)
        assertTrue(world.after30s { notifications().isNotEmpty() })
        // single() also fails if a second violation notification was posted.
        val alert = notifications().single()
        assertEquals("MH14CD2001", alert.extras.getString(Notification.EXTRA_TEXT))

        // The notification's content intent is replayed as the launch intent of a new
        // SettingActivity, as a tap would do; savedIntent is the intent wrapped in the
        // PendingIntent.
        val opened = AppTestSupport.build(SettingActivity::class.java, shadowOf(alert.contentIntent).savedIntent).setup().get()
        // The moved vehicle must head the list, and its row must be highlighted, which blinks
        // reads as the blink background at alpha 1.
        assertTrue(world.tick { numbers(opened).firstOrNull() == "MH14CD2001" && blinks(rowOf(opened, "MH14CD2001")) })
        assertEquals(opened.getString(R.string.parking), opened.supportActionBar!!.title)
        look(opened, "parking-from-notification")
    }

    @Test
    fun withTheParkingScreenInFrontAViolationIsShownThereNotNotified() {
        parkTwo()
        world.move(3, 18.7700, 73.8636)
        // While the screen stays resumed, the violation shows as a flagged row and the siren; only
        // vehicle 3 has a new fix, so only it is flagged.
        assertTrue(world.tick { violators() == listOf(3) && world.sirenPlays() })
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun theSirenStopsOnceTheMovedVehicleIsUnparkedAndTheWatchEndsWithTheLastOne() {
        val (controller, service) = parkTwo()
        val screen = controller.get()
        world.move(3, 18.7700, 73.8636)
        assertTrue(world.tick { world.sirenPlays() })
        // Unparking the moved vehicle leaves id 2; the siren is expected to stop by the next
        // refresh, so the check runs through after30s.
        switchOf(screen, "MH14CD2001").performClick()
        assertTrue(idleUntil { parkedIds() == setOf("2") })
        assertTrue(world.after30s { !world.sirenPlays() })

        // Unparking the last vehicle empties the set, and the app stops ParkingService, which
        // shows as the next entry of the stopped-service queue.
        switchOf(screen, "MH12AB1002").performClick()
        assertTrue(idleUntil { parkedIds().isEmpty() })
        assertEquals(ParkingService::class.java.name, shadowOf(screen.application).nextStoppedService.component!!.className)
        // A recorded stop request does not run the controller's onDestroy, so the test destroys
        // the service itself before checking the siren is off.
        service.destroy()
        assertFalse(world.sirenPlays())
    }

    @Test
    fun twoMovedVehiclesTopTheListInTheServersOrder() {
        val screen = parkTwo().first.get()
        // Vehicle 2 gets a driving fix (speed 40) and vehicle 3 a standing one; both must be
        // flagged.
        world.move(2, 18.5089, 73.9259, speed = 40)
        world.move(3, 18.7700, 73.8636)
        // violators is ordered by object_id, so this checks which vehicles are flagged, not the
        // order of the list.
        assertTrue(world.tick { violators() == listOf(2, 3) })
        // The list order is the one under test: the two moved vehicles come first, 2 then 3,
        // followed by the unparked MH12AB1001.
        assertTrue(idleUntil { numbers(screen).take(3) == listOf("MH12AB1002", "MH14CD2001", "MH12AB1001") })
    }

    @Test
    fun withTheParkingSoundOffAMovedVehicleIsMarkedSilently() {
        // The preference is written before parkTwo, with commit so the write is done before the
        // app starts its watch.
        AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putBoolean("parkingSound", false).commit()
        parkTwo()
        world.move(2, 18.5089, 73.9259, speed = 40) // driving off from where it stood
        assertTrue(world.tick { violators() == listOf(2) })
        // The result of idleUntil is ignored; it only lets the app run for a while, so that a
        // siren starting in that time fails the assertFalse below.
        idleUntil(2) { world.sirenPlays() }
        assertFalse(world.sirenPlays())
    }

    @Test
    fun mainActivityWatchesTheParkingTableToo() {
        AppTestSupport.login()
        // Login with an empty parking table must neither start nor stop the service.
        assertNull(startedParkingService())
        assertNull(shadowOf(AppTestSupport.app as android.app.Application).nextStoppedService)
        // A vehicle parked from another screen of the app.
        val dao = AppDatabase.getDatabase(AppTestSupport.app).parkingObjectDetailDao
        val row = ParkingObjectDetail().apply { objectId = 4; objectName = "MH14CD2002"; parkingStatus = true; lat = 18.735; lon = 73.676; imeiNo = "865000000000202" }
        // The insert and the delete run on a separate thread that the test joins, off the main
        // thread that Robolectric uses.
        Thread { dao.insertParkingObjectDetail(row) }.apply { start(); join() }
        // No parking screen is open, so the new row alone must reach the parked ids and start
        // ParkingService through the main screen's watch of the table.
        assertTrue(idleUntil { parkedIds() == setOf("4") })
        assertEquals(ParkingService::class.java.name, startedParkingService()?.component?.className)
        // Deleting all rows must empty the set and stop the service again.
        Thread { dao.deleteData() }.apply { start(); join() }
        assertTrue(idleUntil { parkedIds().isEmpty() })
        assertEquals(ParkingService::class.java.name, shadowOf(AppTestSupport.app as android.app.Application).nextStoppedService.component!!.className)
    }

    @Test
    fun offlineTheRefreshShowsTheNoInternetNoticeAndKeepsTheList() {
        val main = AppTestSupport.login()
        val screen = openSettingController(main, main.getString(R.string.parking)).get()
        assertTrue(world.tick { numbers(screen).size == 6 })
        // A null active network is what the app's connectivity check sees when offline.
        shadowOf(screen.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The next 30-second refresh must show a dialog; getLatestDialog stays null until some
        // dialog has been shown.
        assertTrue(world.after30s { ShadowDialog.getLatestDialog()?.isShowing == true })
        val notice = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        // android.R.id.message is the message view of an alert dialog.
        assertEquals(screen.getString(R.string.no_internet), notice.text.toString())
        // The six rows loaded before going offline stay in the list.
        assertEquals(6, numbers(screen).size)
    }
}
