package com.welratec.logytrak.ui.parkingMode

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.ui.setting.SettingActivity
import com.welratec.logytrak.utility.Utility
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import server.StubServer

/** Base of the parking tests: each runs in its own [world]. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
abstract class ParkingTest : ServerTest() {
    lateinit var world: ParkingWorld

    @Before
    fun startWorld() {
        world = ParkingWorld(server)
    }
}

/**
 * The parking tests' world: the app's 30-second timers run on a clock the test moves, the siren
 * can play, and a vehicle can move on the replacement server.
 */
class ParkingWorld(private val server: StubServer) {
    val clock = TestScheduler()

    init {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
    }

    /** Runs the timers that are due, until [done] holds. */
    fun tick(seconds: Int = 10, done: () -> Boolean): Boolean = idleUntil(seconds) { clock.triggerActions(); done() }

    /** Moves the clock on 30 s, the app's refresh period, and runs what is due until [done]. */
    fun after30s(done: () -> Boolean): Boolean {
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        return tick(done = done)
    }

    /** Whether the siren plays. */
    fun sirenPlays(): Boolean {
        val player = Utility::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        return (player.get(null) as android.media.MediaPlayer?)?.isPlaying == true
    }

    /** The vehicle reports a fix at this place now, standing (speed 0) or driving. */
    fun move(vehicleId: Int, lat: Double, lon: Double, speed: Int = 0) {
        val api = field(server, "api")!!
        val store = field(api, "st")!!
        val vehicle = (field(store, "vehicles") as List<*>).first { field(it!!, "id") == vehicleId }!!
        @Suppress("UNCHECKED_CAST") val fixes = field(vehicle, "fixes") as MutableList<Any>
        val fix = Class.forName("server.Store\$Fix").getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        set(fix, "ts", System.currentTimeMillis() - 1000)
        set(fix, "lat", lat)
        set(fix, "lon", lon)
        set(fix, "speed", speed)
        set(fix, "ign", true)
        set(fix, "pwr", true)
        fixes.add(fix)
    }

    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
    private fun set(o: Any, name: String, value: Any) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(o, value)

    companion object {
        fun list(screen: SettingActivity): RecyclerView = screen.findViewById(R.id.rvParking)

        fun map(screen: SettingActivity): GoogleMap {
            var map: GoogleMap? = null
            (screen.supportFragmentManager.findFragmentById(R.id.map_parking) as SupportMapFragment).getMapAsync { map = it }
            idleUntil { map != null }
            return map!!
        }

        fun numbers(screen: SettingActivity): List<String> = AppTestSupport.texts(list(screen), R.id.tvObjectNo)

        fun rowOf(screen: SettingActivity, number: String): View =
            AppTestSupport.row(list(screen)) { it.findViewById<TextView>(R.id.tvObjectNo).text.toString() == number }
                ?: throw AssertionError("no row $number in ${numbers(screen)}")

        fun switchOf(screen: SettingActivity, number: String): SwitchCompat = rowOf(screen, number).findViewById(R.id.swPark)

        fun blinks(row: View): Boolean = row.findViewById<View>(R.id.bgBlink).alpha == 1f

        fun search(screen: SettingActivity, query: String) {
            val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
            (toolbar.menu.findItem(R.id.menu_search).actionView as SearchView).setQuery(query, false)
        }

        fun parkedIds(): Set<String> =
            AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE).getStringSet("parkingObjectIds", emptySet())!!

        /** Ids of the parked vehicles (rows of the app's parking table). */
        fun parkedRows(): List<Int> = query("SELECT object_id FROM parking_object_detail ORDER BY object_id")

        /** Ids of the parked vehicles marked as moved. */
        fun violators(): List<Int> = query("SELECT object_id FROM parking_object_detail WHERE violate_status = 1 ORDER BY object_id")

        private fun query(sql: String): List<Int> {
            val out = ArrayList<Int>()
            AppDatabase.getDatabase(AppTestSupport.app).openHelper.readableDatabase.query(sql).use {
                while (it.moveToNext()) out.add(it.getInt(0))
            }
            return out
        }

        /** The intent of the last service the app started, if it was ParkingService. */
        fun startedParkingService(): Intent? {
            var last: Intent? = null
            while (true) {
                val next = shadowOf(AppTestSupport.app as android.app.Application).nextStartedService ?: break
                last = next
            }
            return last?.takeIf { it.component?.className == ParkingService::class.java.name }
        }
    }
}
