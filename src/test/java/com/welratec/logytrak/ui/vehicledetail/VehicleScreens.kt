package com.welratec.logytrak.ui.vehicledetail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.ui.livetracking.LiveTrackingFragment
import com.welratec.logytrak.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.Serializable
import java.util.concurrent.TimeUnit

/** Base of the vehicle-detail and playback tests: the vehicle screens on a clock the test moves. */
@Config(shadows = [PlayServicesOnDevice::class], qualifiers = "w360dp-h640dp-xhdpi")
abstract class VehicleTest : ServerTest() {
    lateinit var screens: VehicleScreens

    @Before
    fun timers() { screens = VehicleScreens() }
}

/**
 * The vehicle screens as a user reaches them, for the vehicle-detail and playback tests. The app's
 * timers (Observable.interval: the 30 s refresh, the playback steps) run on [clock], which the
 * tests move on.
 */
class VehicleScreens {
    val clock = TestScheduler()

    init {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /** Runs the main looper and the timers that are due until [done] holds. */
    fun idle(seconds: Int = 10, done: () -> Boolean): Boolean = idleUntil(seconds) { clock.triggerActions(); done() }

    /**
     * Draws [screen] to target/screens/[name].png once its sheets have settled, with its check
     * marks drawn in their end state (their animations do not run on this host).
     */
    fun look(screen: Activity, name: String) {
        idleUntil(1) { clock.triggerActions(); false }
        screen.window.decorView.jumpDrawablesToCurrentState()
        AppTestSupport.screenshot(screen, name)
    }

    /** Moves the timers on, runs what is due and lets the answers arrive until [done]. */
    fun after(millis: Long, done: () -> Boolean = { true }): Boolean {
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        return idle(done = done)
    }

    /** Bottom navigation → live tracking; taps the marker of [vehicleNo] and opens what the app starts. */
    fun fromLiveMap(main: MainActivity, vehicleNo: String): VehicleDetailActivity {
        main.findViewById<View>(R.id.navigation_live_tracking).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val live = main.supportFragmentManager.fragments.first { it is LiveTrackingFragment }
        val map = map(live.childFragmentManager)
        val vehicle = vehicles(main).first { it.vehicleNumber == vehicleNo }
        idle { map.markers.any { it.position == vehicle.position } }
        map.performMarkerClick(map.markers.first { it.position == vehicle.position })
        return AppTestSupport.follow(main, VehicleDetailActivity::class.java)
    }

    /**
     * Opens the detail screen with the intent the app builds (live map, search or status list):
     * the vehicle's LiveTrackingData from the server's live answer, through the app's ApiService.
     */
    fun open(main: MainActivity, vehicleNo: String, fromVehicleStatus: Boolean = false): VehicleDetailActivity {
        val intent = Intent(main, VehicleDetailActivity::class.java)
            .putExtra("liveTrackingData", vehicles(main).first { it.vehicleNumber == vehicleNo } as Serializable)
        if (fromVehicleStatus) intent.putExtra("fromVehicleStatus", true)
        val screen = AppTestSupport.build(VehicleDetailActivity::class.java, intent).setup().get()
        idle { screen.findViewById<TextView>(R.id.tvDriveName).text.isNotEmpty() }
        return screen
    }

    /** The vehicles the server shows this user on the live map. */
    fun vehicles(main: MainActivity): List<LiveTrackingData> {
        val manager = DataManager.getInstance(main)
        return manager.remote.getLiveTrackingData(manager.preference.userId, -1, "Open", "2480", "Overview", "0", "")
            .blockingFirst().data!!
    }

    companion object {
        /** The map of the screen's SupportMapFragment, once it is ready. */
        fun map(fragments: FragmentManager): GoogleMap {
            val fragment = fragments.findFragmentById(R.id.map_container) as SupportMapFragment
            var map: GoogleMap? = null
            fragment.getMapAsync { map = it }
            idleUntil { map != null }
            return map!!
        }

        /** The visible view under [root] that shows [text] (the buttons that have no id). */
        fun withText(root: View, text: String): View = find(root) { it is TextView && it.text.toString() == text && it.isShown }
            ?: throw AssertionError("nothing shows \"$text\"")

        private fun find(v: View, test: (View) -> Boolean): View? {
            if (test(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
            return null
        }
    }
}
