/*
 * Edge cases of the vehicle-status list opened from the In Transit tile: a row tapped with no
 * network, a screen destroyed before its load answers, and a load the server refuses.
 * openInTransit logs in, waits for the tile count, runs an optional step, then taps the tile and
 * follows into the list. The row and rows helpers come from VehicleStatusJobTest.
 */
package com.welratec.logytrak.ui.vehiclestatus

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.dashboard.DashboardJobTest.Companion.text
import com.welratec.logytrak.ui.vehiclestatus.VehicleStatusJobTest.Companion.row
import com.welratec.logytrak.ui.vehiclestatus.VehicleStatusJobTest.Companion.rows
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class VehicleStatusRulesTest : ServerTest() {

    /**
     * beforeTap runs after the dashboard has loaded and before the tile is tapped, so a change it
     * makes affects only the list's own request.
     */
    private fun openInTransit(beforeTap: () -> Unit = {}): VehicleStatusActivity {
        val main = AppTestSupport.login()
        idleUntil { text(main, R.id.tvInTransit) == "1" }
        beforeTap()
        main.findViewById<View>(R.id.viewInTransit).performClick()
        return AppTestSupport.follow(main, VehicleStatusActivity::class.java)
    }

    @Test
    fun aRowTappedOfflineAsksForAConnectionAndOpensNothing() {
        val list = openInTransit()
        idleUntil { rows(list) == listOf("MH12AB1001") }
        val connectivity = list.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app's connectivity check see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        row(list, "MH12AB1001").performClick()
        // The tap records no intent, and the latest dialog shows the no_internet string.
        assertNull(shadowOf(list).nextStartedActivity)
        assertEquals(list.getString(R.string.no_internet), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aListClosedBeforeItsAnswerArrivesTakesNothingFromIt() {
        val main = AppTestSupport.login()
        idleUntil { text(main, R.id.tvInTransit) == "1" }
        val network = TestScheduler()
        // IO work now runs on a TestScheduler that only this test triggers, so the list's answer
        // is held back until the screen has been destroyed.
        RxJavaPlugins.setIoSchedulerHandler { network }
        main.findViewById<View>(R.id.viewInTransit).performClick()
        val controller = AppTestSupport.start(main, VehicleStatusActivity::class.java)
        controller.pause().stop().destroy()
        // Releases the held answer after destroy, and the looper runs a full second; the adapter
        // must still hold zero items.
        network.triggerActions()
        idleUntil(1) { false }
        assertEquals(0, controller.get().findViewById<RecyclerView>(R.id.rvVehicleStatus).adapter!!.itemCount)
    }

    @Test
    fun aRefusedLoadIsToastedAndListsNothing() {
        // the user is gone from the server by the time the list asks for its vehicles
        val list = openInTransit { AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt("userId", 99).commit() }
        // Wrapping idleUntil in assertTrue fails the test if that toast never appears within the
        // wait.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Unknown user, please login again" })
        assertEquals(emptyList<String>(), rows(list))
    }
}
