package com.welratec.logytrak.ui.playback

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import org.junit.Before
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens
import com.welratec.logytrak.ui.vehicledetail.VehicleTest
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.withText
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Base of the playback tests: the vehicle screens' clock and the playback steps. */
abstract class PlaybackTest : VehicleTest() {
    lateinit var playback: PlaybackScreens

    @Before
    fun playbackSteps() { playback = PlaybackScreens(screens) }

    fun PlaybackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
}

/** PlaybackActivity as a user drives it: period, trip cards, the player and its panels. */
class PlaybackScreens(private val screens: VehicleScreens) {
    /** Vehicle detail of [vehicleNo] → its Playback button → the screen the app starts. */
    fun open(main: MainActivity, vehicleNo: String): PlaybackActivity {
        val detail = screens.open(main, vehicleNo)
        detail.findViewById<View>(R.id.btnTimeline).performClick()
        val playback = AppTestSupport.follow(detail, PlaybackActivity::class.java)
        screens.idle { true }
        return playback
    }

    /** The intent with which the vehicle detail of [vehicleNo] starts this screen (its Playback button). */
    fun intent(main: MainActivity, vehicleNo: String): Intent {
        val detail = screens.open(main, vehicleNo)
        detail.findViewById<View>(R.id.btnTimeline).performClick()
        return shadowOf(detail).nextStartedActivity
    }

    /** Ticks a preset period (or none) and presses OK; waits for the cards or a message. */
    fun period(screen: PlaybackActivity, radio: Int?) {
        val answered = answered(screen)
        radio?.let { screen.findViewById<View>(it).performClick() }
        screen.findViewById<View>(R.id.btnDateFilterOk).performClick()
        screens.idle(done = answered)
    }

    /** Custom period: from [daysBack] days ago at midnight until now, picked in the app's dialog. */
    fun customPeriod(screen: PlaybackActivity, daysBack: Int) {
        screen.findViewById<View>(R.id.custom).performClick()
        screen.findViewById<View>(R.id.btnDateFilterOk).performClick()
        val answered = answered(screen)
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysBack) }
        find<DatePicker>(root).updateDate(from[Calendar.YEAR], from[Calendar.MONTH], from[Calendar.DAY_OF_MONTH])
        withText(root, screen.getString(R.string.apply)).performClick()
        screens.idle(done = answered)
    }

    /** Holds once new trip cards or a message have come since it was made. */
    private fun answered(screen: PlaybackActivity): () -> Boolean {
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager.adapter
        val toasts = ShadowToast.shownToastCount()
        return { pager.adapter !== adapter || ShadowToast.shownToastCount() > toasts }
    }

    /** The trip cards, in the pager's order (each one paged to, as a finger swipes). */
    fun cards(screen: PlaybackActivity): List<View> {
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager.adapter as FragmentStatePagerAdapter? ?: return emptyList()
        if (!pager.isShown) return emptyList()
        val start = pager.currentItem
        val cards = (0 until adapter.count).map { i ->
            pager.currentItem = i
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            adapter.getItem(i).requireView()
        }
        pager.currentItem = start
        return cards
    }

    fun card(view: View) = listOf(R.id.tvTripStartLocation, R.id.tvTripEndLocation, R.id.tvTripStatus)
        .joinToString(" | ") { view.findViewById<TextView>(it).text }

    /** Swipes to the card that reads [text], taps it and waits for the trip's replay. */
    fun replay(screen: PlaybackActivity, text: String, map: GoogleMap) {
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val index = cards(screen).indexOfFirst { card(it).contains(text) }
        if (index < 0) throw AssertionError("no card $text: " + cards(screen).map { card(it) })
        pager.currentItem = index
        screens.idle { true }
        (pager.adapter as FragmentStatePagerAdapter).getItem(index).requireView().findViewById<View>(R.id.layPlaybackTrip).performClick()
        screens.idle { screen.findViewById<View>(R.id.panelPlaybackController).isShown && map.polylines.isNotEmpty() && vehicle(map) != null }
    }

    /** The back key, then the time the sheets take to slide. */
    fun back(screen: PlaybackActivity) {
        screen.onBackPressed()
        val sheets = listOf(R.id.layBsDateFilter, R.id.layBsTripSelection, R.id.layPlaybackSettings)
            .map { BottomSheetBehavior.from(screen.findViewById<View>(it)) }
        screens.idle { sheets.none { it.state == BottomSheetBehavior.STATE_SETTLING } }
    }

    /** The vehicle's marker (the stoppage flags carry their place as title). */
    fun vehicle(map: GoogleMap): Marker? = map.markers.firstOrNull { it.title == null }

    fun stoppages(map: GoogleMap): List<Marker> = map.markers.filter { it.title != null && it.isVisible }

    /** A finger on slice [step] (1–6) of the half-circle speed dial. */
    fun dial(screen: PlaybackActivity, step: Int) {
        val chart = screen.findViewById<PieChart>(R.id.pieChart)
        val angle = Math.toRadians(180.0 + 30.0 * (step - 1) + 15.0)
        val r = (Math.min(chart.width, chart.height) / 2f) * 0.8
        val x = (chart.width / 2f + r * Math.cos(angle)).toFloat()
        val y = (chart.height / 2f + r * Math.sin(angle)).toFloat()
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The dial's highlighted step. */
    fun dialStep(screen: PlaybackActivity): Int = screen.findViewById<PieChart>(R.id.pieChart).highlighted.single().x.toInt() + 1

    companion object {
        inline fun <reified T : View> find(v: View): T = findOrNull(v, T::class.java) ?: throw AssertionError("no " + T::class.java.simpleName)

        fun <T : View> findOrNull(v: View, type: Class<T>): T? {
            if (type.isInstance(v)) return type.cast(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) findOrNull(v.getChildAt(i), type)?.let { return it }
            return null
        }
    }
}
