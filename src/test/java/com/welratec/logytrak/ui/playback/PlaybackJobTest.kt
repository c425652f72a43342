/*
 * Checks the playback screen of MH12AB1001 through the playback and screens helpers. Choosing a
 * period lists trip cards, choosing a card replays that trip on the map, and the play toggle,
 * speed dial and Reset move a vehicle marker along the route. Tests that need the map fetch the
 * GoogleMap from the fragment manager before the replay, so the markers, circles, polygons and
 * polylines drawn on it can be read back. Pacing is checked as the marker's index on the route
 * after set delays, with the expected milliseconds per point in the assertion messages.
 */
package com.welratec.logytrak.ui.playback

import android.view.View
import android.widget.ToggleButton
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.map
import com.welratec.logytrak.AppTestSupport.toast
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 16–18: a vehicle's trips in a period, a trip's replay, the player's controls. */
class PlaybackJobTest : PlaybackTest() {
    @Test
    fun listsTheTripsOfAPeriod() {
        val screen = playback.open(AppTestSupport.login(), "MH12AB1001")
        assertEquals("MH12AB1001", screen.supportActionBar!!.title)
        screens.look(screen, "playback-period")
        // A null period submits without a choice, which the screen refuses with a toast.
        playback.period(screen, null)
        assertEquals("Please select duration", toast())
        // Only the running trip falls in the last hour.
        playback.period(screen, R.id.lastHour)
        assertEquals(listOf("Chakan Cement Plant | Hadapsar Depot | Running"), playback.cards(screen).map { playback.card(it) })
        playback.back(screen)
        // The custom period brings in five trips, compared as "from | to | status" strings in the
        // order the list shows them.
        playback.customPeriod(screen, 8)
        assertEquals(listOf("Chakan Cement Plant | Hadapsar Depot | Running", "Hinjewadi Site | Chakan Cement Plant | Force Completed",
            "Chakan Cement Plant | Hinjewadi Site | Auto Completed", "Hadapsar Depot | Chakan Cement Plant | Auto Completed",
            "Chakan Cement Plant | Hadapsar Depot | Auto Completed"), playback.cards(screen).map { playback.card(it) })
        screens.look(screen, "playback-cards")
    }

    @Test
    fun replaysTheChosenTrip() {
        val screen = playback.open(AppTestSupport.login(), "MH12AB1001")
        val map = map(screen.supportFragmentManager)
        playback.customPeriod(screen, 8)
        // The card is picked by part of its text; "Running" matches only one of the five.
        playback.replay(screen, "Running", map)
        // The running trip's panel shows the driver number, a zero delay and its status.
        assertEquals(listOf("9800000101", "00:00 hr", "Running"), listOf(R.id.tvDriverNo, R.id.tvDelayTime, R.id.tvTripStatus).map { screen.text(it) })
        assertEquals(listOf("Chakan Cement Plant", "Wagholi Checkpost", "Hadapsar Depot"), playback.stoppages(map).map { it.title })
        // The message names the shapes expected: circles for the plant and the checkpost, a
        // polygon for the depot.
        assertEquals("plant and checkpost circles, depot polygon", listOf(2, 1), listOf(map.circles.size, map.polygons.size))
        val path = map.polylines.single().points
        // Before playing, the vehicle marker sits on the first point of the route.
        assertEquals(path.first(), playback.vehicle(map)!!.position)
        screens.look(screen, "playback-replay")

        playback.back(screen)
        // More text is needed here because several cards end in Auto Completed.
        playback.replay(screen, "Hadapsar Depot | Auto Completed", map)
        assertEquals(listOf("9800000101", "00:10 hr", "Auto Completed"), listOf(R.id.tvDriverNo, R.id.tvDelayTime, R.id.tvTripStatus).map { screen.text(it) })
        // The completed trip adds its end point, so the depot title appears twice.
        assertEquals("start, stop point, destination, end", listOf("Chakan Cement Plant", "Wagholi Checkpost", "Hadapsar Depot", "Hadapsar Depot"),
            playback.stoppages(map).map { it.title })
        // Its route has more points than the running trip's, and single() requires the old
        // polyline to be gone rather than kept beside the new one.
        assertTrue(map.polylines.single().points.size > path.size)
        assertEquals(map.polylines.single().points.first(), playback.vehicle(map)!!.position)
    }

    @Test
    fun playsPausesChangesSpeedAndResets() {
        val screen = playback.open(AppTestSupport.login(), "MH12AB1001")
        val map = map(screen.supportFragmentManager)
        playback.customPeriod(screen, 8)
        playback.replay(screen, "Hadapsar Depot | Auto Completed", map)
        val path = map.polylines.single().points
        val car = playback.vehicle(map)!!
        // at() is the marker's index on the route, or -1 when its position is not one of the
        // route's points.
        fun at() = path.indexOf(car.position)
        // A new replay starts at point 0 with the dial on step 4.
        assertEquals(listOf(0, 4), listOf(at(), playback.dialStep(screen)))

        screen.findViewById<View>(R.id.tgPlay).performClick()
        screens.idle { at() == 1 }
        // After the first move, 300 ms carries the marker two more points: 150 ms a point at step
        // 4.
        screens.after(300) { at() == 3 }
        assertEquals("150 ms a point at step 4", 3, at())
        screen.findViewById<View>(R.id.tgPlay).performClick()
        // A second tap pauses, so a further second moves nothing.
        screens.after(1_000)
        assertEquals("paused", 3, at())

        playback.dial(screen, 6)
        assertEquals(6, playback.dialStep(screen))
        screen.findViewById<View>(R.id.tgPlay).performClick()
        screens.idle { at() == 4 }
        // At step 6, 150 ms moves it five points, from 4 to 9: 30 ms a point.
        screens.after(150) { at() == 9 }
        assertEquals("30 ms a point at step 6", 9, at())
        screens.look(screen, "playback-playing")

        withText(screen.window.decorView, "Reset").performClick()
        screens.after(1_000)
        // Reset puts the marker back on point 0 and the dial on step 4, unchecks the toggle, and
        // nothing moves for a second after it.
        assertEquals(listOf(0, 4), listOf(at(), playback.dialStep(screen)))
        assertEquals(false, (screen.findViewById<View>(R.id.tgPlay) as ToggleButton).isChecked)
    }
}
