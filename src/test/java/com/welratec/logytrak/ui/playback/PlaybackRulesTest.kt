/*
 * Checks the rules that playback depends on: the period limits, the settings sheet's stoppage,
 * speed, alert and route options, the stoppage and timeline panels, and the map type. It also
 * covers two lifecycle cases, where the map arrives after the screen or the screen is rebuilt
 * during playback. Small extension helpers read a bottom sheet's state, tap a view by its text,
 * and open the settings sheet only when it is not already expanded. replayTripWithStops replays
 * the trip whose markers and polylines most of the checks read. Expected titles, colours and
 * counts follow the stub server's trips.
 */
package com.welratec.logytrak.ui.playback

import android.graphics.Color
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.map
import com.welratec.logytrak.AppTestSupport.toast
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules jobs 16–18 rest on: the period checks, the settings sheet, the panels, map type. */
class PlaybackRulesTest : PlaybackTest() {
    /**
     * The state of the BottomSheetBehavior attached to the view with this id, compared with
     * constants such as STATE_EXPANDED.
     */
    private fun PlaybackActivity.sheet(id: Int) = BottomSheetBehavior.from(findViewById<View>(id)).state
    /**
     * withText finds the view showing this text anywhere under the window.
     */
    private fun PlaybackActivity.tap(text: String) = withText(window.decorView, text).performClick()
    /** Settings, then a row of the sheet (the row around its label takes the tap). */
    private fun PlaybackActivity.settingsRow(label: String) {
        // The rows can only be reached while the sheet is expanded.
        openSettings()
        (withText(findViewById(R.id.layPlaybackSettings), label).parent as View).performClick()
    }

    private fun PlaybackActivity.openSettings() {
        // Returning early keeps repeated calls from tapping Settings again while the sheet is
        // already open.
        if (sheet(R.id.layPlaybackSettings) == BottomSheetBehavior.STATE_EXPANDED) return
        tap("Settings")
        // Waits until the sheet reports expanded before any row is tapped.
        screens.idle { sheet(R.id.layPlaybackSettings) == BottomSheetBehavior.STATE_EXPANDED }
    }

    /** Trip 103 of MH12AB1001, a week back: start, a planned stop overstayed 20 min, the depot, the end. */
    private fun replayTripWithStops(): Pair<PlaybackActivity, com.google.android.gms.maps.GoogleMap> {
        val screen = playback.open(AppTestSupport.login(), "MH12AB1001")
        val map = map(screen.supportFragmentManager)
        playback.customPeriod(screen, 8)
        playback.replay(screen, "Hadapsar Depot | Auto Completed", map)
        return screen to map
    }

    @Test
    fun anEmptyPeriodAndTooLongACustomOneEachSaySo() {
        // MH12AB1002 has no trip in the last hour.
        val screen = playback.open(AppTestSupport.login(), "MH12AB1002")
        playback.period(screen, R.id.lastHour)
        assertEquals("No trips found", toast())
        // After each refused period the date filter sheet stays expanded, so the user can choose
        // again.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.sheet(R.id.layBsDateFilter))
        // A 40-day custom period is over the 31-day limit, so no cards appear.
        playback.customPeriod(screen, 40)
        assertEquals("Date Time difference not allowed more than 31 day", toast())
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.sheet(R.id.layBsDateFilter))
        assertTrue(playback.cards(screen).isEmpty())
    }

    @Test
    fun settingsSheetFiltersStoppagesByDurationColoursTheRouteBySpeedAndHidesIt() {
        val (screen, map) = replayTripWithStops()
        screen.openSettings()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.sheet(R.id.layPlaybackSettings))
        // While the settings sheet is open, the player's control panel is hidden.
        assertFalse(screen.findViewById<View>(R.id.panelPlaybackController).isShown)
        screens.look(screen, "playback-settings")

        // Chooses a minimum stoppage duration by spinner index and applies it with the button.
        fun minimumStop(index: Int) {
            screen.settingsRow("Stoppage")
            screen.findViewById<Spinner>(R.id.spnrStoppage).setSelection(index)
            screen.findViewById<View>(R.id.btnStoppage).performClick()
        }
        // Index 4 reads ">= 30 Mins", so the 20-minute checkpost stop drops out and only the start
        // and end remain.
        minimumStop(4)
        assertEquals(">= 30 Mins", screen.text(R.id.tvPlaybackSettingsStoppage))
        assertEquals("start and end only", listOf("Chakan Cement Plant", "Hadapsar Depot"), playback.stoppages(map).map { it.title })
        // Index 3 lowers the minimum enough to bring the checkpost back.
        minimumStop(3)
        assertEquals(listOf("Chakan Cement Plant", "Wagholi Checkpost", "Hadapsar Depot"), playback.stoppages(map).map { it.title })

        fun colourBySpeed(range: Int, speed: Int) {
            screen.settingsRow("Speed")
            // The box is clicked only when it is unchecked, because a click on a checked box would
            // turn speed colouring off.
            if (!screen.findViewById<android.widget.CheckBox>(R.id.chkSpeed).isChecked) screen.findViewById<View>(R.id.chkSpeed).performClick()
            screen.findViewById<Spinner>(R.id.spnrSpeedRange).setSelection(range)
            screen.findViewById<Spinner>(R.id.spnrSpeed).setSelection(speed)
            screen.findViewById<View>(R.id.btnSpeed).performClick()
        }
        // Range 0 with speed 0 reads "Above 20": the route splits into two polylines, red for the
        // faster part and blue for the rest.
        colourBySpeed(0, 0)
        assertEquals("Above 20", screen.text(R.id.tvPlaybackSettingsSpeed))
        assertEquals("the 23 km/h run to the checkpost, then the slow rest", listOf(Color.RED, Color.BLUE), map.polylines.map { it.color })
        // Range 1 reads "Below 20": the same two parts are coloured blue and then green.
        colourBySpeed(1, 0)
        assertEquals("Below 20", screen.text(R.id.tvPlaybackSettingsSpeed))
        assertEquals(listOf(Color.BLUE, Color.GREEN), map.polylines.map { it.color })
        screens.look(screen, "playback-speed-colours")

        screen.openSettings()
        // The alert switch adds a marker whose title starts with "Stoppage Overstay: ".
        screen.findViewById<View>(R.id.switchPlaybackSettingsAlert).performClick()
        assertTrue("the overstay alert", playback.stoppages(map).any { it.title!!.startsWith("Stoppage Overstay: ") })
        // The route switch hides every polyline while leaving them on the map.
        screen.findViewById<View>(R.id.switchPlaybackSettingsRoute).performClick()
        assertTrue(map.polylines.none { it.isVisible })
    }

    @Test
    fun stoppagePanelHidesCategoriesAndATimelineTapCentresOnItsStoppage() {
        val (screen, map) = replayTripWithStops()
        // clickMenuItem fires the options item directly, without opening a menu.
        shadowOf(screen).clickMenuItem(R.id.menu_playback_sttopage)
        assertTrue(screen.findViewById<View>(R.id.panelPlaybackStoppage).isShown)
        // Unticking one category also unticks the parent box.
        screen.findViewById<View>(R.id.chkOverstay).performClick()
        assertFalse("the parent box needs all four", screen.findViewById<android.widget.CheckBox>(R.id.chkStopPoint).isChecked)
        // With overstays hidden the checkpost goes, and the start and both depot points remain.
        assertEquals(listOf("Chakan Cement Plant", "Hadapsar Depot", "Hadapsar Depot"), playback.stoppages(map).map { it.title })
        // Ticking the parent box ticks every category again, overstay included.
        screen.findViewById<View>(R.id.chkStopPoint).performClick()
        assertTrue(screen.findViewById<android.widget.CheckBox>(R.id.chkOverstay).isChecked)
        screen.findViewById<View>(R.id.chkDeliveryAuthorised).performClick()
        assertEquals("the visited depot goes", listOf("Chakan Cement Plant", "Wagholi Checkpost", "Hadapsar Depot"), playback.stoppages(map).map { it.title })
        screens.look(screen, "playback-stoppage-panel")
        // The panel's ScrollView is scrolled to its end before the second look.
        val scroll = PlaybackScreens.find<android.widget.ScrollView>(screen.findViewById(R.id.panelPlaybackStoppage))
        scroll.fullScroll(View.FOCUS_DOWN)
        screens.look(screen, "playback-stoppage-panel-end")

        shadowOf(screen).clickMenuItem(R.id.menu_playback_timeline)
        // Opening the timeline closes the stoppage panel.
        assertFalse(screen.findViewById<View>(R.id.panelPlaybackStoppage).isShown)
        val timeline = screen.findViewById<RecyclerView>(R.id.rvPlaybackTimeline)
        // Waits until the timeline has laid out three rows, which are read as its children below.
        screens.idle { timeline.childCount == 3 }
        screens.look(screen, "playback-timeline")
        timeline.scrollToPosition(2)
        screens.look(screen, "playback-timeline-end")
        val rows = (0 until timeline.childCount).map { timeline.getChildAt(it) }
        rows.first { it.findViewById<TextView>(R.id.tvLocation)?.text == "Wagholi Checkpost" }.performClick()
        val stop = map.markers.first { it.title == "Wagholi Checkpost" }
        // A timeline tap centres the camera on that stop's marker, opens its info window and
        // closes the timeline.
        assertEquals(stop.position, map.cameraPosition.target)
        assertTrue(stop.isInfoWindowShown)
        assertFalse(screen.findViewById<View>(R.id.panelPlaybackTimeline).isShown)
    }

    /** The map comes a moment after the screen: leaving the screen or ticking a period before that. */
    @Test
    fun theScreenLeftAndAPeriodTickedBeforeTheMapIsReadyKeepTheScreen() {
        val start = AppTestSupport.build(PlaybackActivity::class.java, playback.intent(AppTestSupport.login(), "MH12AB1001"))
        // The lifecycle stops short of visible(), so a pause, a resume and a period tick all
        // happen before the map is fetched.
        val screen = start.create().start().postCreate(null).resume().get()
        start.pause().resume()
        // Ticking the last-hour option before the map is ready must leave the screen open and
        // working.
        screen.findViewById<View>(R.id.lastHour).performClick()
        start.visible()
        map(screen.supportFragmentManager)
        // Submitting without a new choice uses the earlier last-hour tick, which lists the running
        // trip.
        playback.period(screen, null)
        assertEquals(listOf("Chakan Cement Plant | Hadapsar Depot | Running"), playback.cards(screen).map { playback.card(it) })
    }

    /** Turning the phone while a trip plays builds the screen again; a period then lists its trips. */
    @Test
    fun theScreenTurnedWhileATripPlaysListsTheNextPeriod() {
        val start = AppTestSupport.build(PlaybackActivity::class.java, playback.intent(AppTestSupport.login(), "MH12AB1001")).setup()
        playback.period(start.get(), R.id.lastHour)
        playback.replay(start.get(), "Running", map(start.get().supportFragmentManager))
        // Playback is started so that the rebuild happens while the trip plays.
        start.get().findViewById<View>(R.id.tgPlay).performClick()
        // recreate builds a new activity, so later steps reach it only through start.get().
        start.recreate()
        screens.idle { true }
        playback.customPeriod(start.get(), 8)
        // The rebuilt screen lists all five trip statuses of the eight-day period.
        assertEquals(listOf("Running", "Force Completed", "Auto Completed", "Auto Completed", "Auto Completed"),
            playback.cards(start.get()).map { it.findViewById<TextView>(R.id.tvTripStatus).text.toString() })
    }

    @Test
    fun mapTypeAndTrafficChangeTheMapAndKeepTheChosenPeriod() {
        val screen = playback.open(AppTestSupport.login(), "MH12AB1001")
        val map = map(screen.supportFragmentManager)
        playback.period(screen, R.id.lastHour)
        // The chosen period's text is kept to compare after going back.
        val period = screen.text(R.id.tvPlaybackSelectedDate)
        playback.replay(screen, "Running", map)
        screen.tap("Map")
        screen.findViewById<View>(R.id.rbtnSatellite).performClick()
        screen.findViewById<View>(R.id.chkTraffic).performClick()
        // 2 is GoogleMap.MAP_TYPE_SATELLITE.
        assertEquals(listOf(2, false), listOf(map.mapType, map.isTrafficEnabled))
        screens.look(screen, "playback-map-settings")
        screen.findViewById<View>(R.id.viewMapSettings).performClick()
        // Going back from the replay keeps the chosen period.
        playback.back(screen)
        assertEquals(period, screen.text(R.id.tvPlaybackSelectedDate))
        playback.back(screen)
        playback.period(screen, null)
        // Going back again and submitting without a new choice still shows the same period and
        // lists its single trip.
        assertEquals(period, screen.text(R.id.tvPlaybackSelectedDate))
        assertEquals(1, playback.cards(screen).size)
    }
}
