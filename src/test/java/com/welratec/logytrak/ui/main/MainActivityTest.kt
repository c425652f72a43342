/*
 * Drives the main screen in Robolectric against the replacement server. Each test logs in through
 * AppTestSupport, then checks which fragment fills the main container, which grid tiles appear and
 * which screen a tap starts. The two extension helpers read the shown fragment and whether a view
 * is visible. parkingRows counts the parking table from a worker thread. The log-out test seeds
 * that table, works the confirm dialog, then checks the stored login flag, the emptied table, the
 * order of server methods noted by the inherited log, and where a relaunch lands.
 */
package com.welratec.logytrak.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.follow
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail
import com.welratec.logytrak.ui.dashboard.DashboardFragment
import com.welratec.logytrak.ui.invoice.overview.InvoiceOverSummaryActivity
import com.welratec.logytrak.ui.livetracking.LiveTrackingFragment
import com.welratec.logytrak.ui.login.LoginActivity
import com.welratec.logytrak.ui.main.MainViews.prefs
import com.welratec.logytrak.ui.main.MainViews.relaunch
import com.welratec.logytrak.AppTestSupport.tab
import com.welratec.logytrak.AppTestSupport.tapTile
import com.welratec.logytrak.AppTestSupport.frames
import com.welratec.logytrak.AppTestSupport.tiles
import com.welratec.logytrak.AppTestSupport.toast
import com.welratec.logytrak.AppTestSupport.toasted
import com.welratec.logytrak.ui.objectstatus.ObjectStatusActivity
import com.welratec.logytrak.ui.reports.transportersummary.TransporterSummaryActivity
import com.welratec.logytrak.ui.reports.tripsummary.TripSummaryActivity
import com.welratec.logytrak.ui.reports.violationSummary.ViolationTabFragment
import com.welratec.logytrak.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

/** The main screen: its tabs and grids (job list §2), log out (41) and the in-app review (43). */
class MainActivityTest : ServerTest() {

    /**
     * Null when nothing has been added to the container, as after logging in as a user who may not
     * see the dashboard.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.mainContainer)

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theBottomNavigationOpensTheTabsTheUserMayUseAndRefusesTheOthers() {
        // The default login starts on the dashboard and may open all three tabs checked here.
        val admin = AppTestSupport.login()
        assertTrue(admin.shown() is DashboardFragment)
        tab(admin, R.id.navigation_live_tracking)
        assertTrue(admin.shown() is LiveTrackingFragment)
        tab(admin, R.id.navigation_notification)
        assertTrue(admin.shown() is ViolationTabFragment)
        tab(admin, R.id.navigation_dashboard)
        assertTrue(admin.shown() is DashboardFragment)

        // This user lands on an empty container, because the dashboard is refused.
        val noa = AppTestSupport.login("noa", "shalom22")
        assertNull(noa.shown())
        val refused = noa.getString(R.string.you_dont_have_access_to_this_screen)
        // Clears the recorded toasts, so the next check can only match a toast raised by the
        // following tap.
        ShadowToast.reset()
        tab(noa, R.id.navigation_live_tracking)
        assertTrue(toasted(refused))
        // A refused tab leaves the container as it was, here still empty.
        assertNull(noa.shown())
        tab(noa, R.id.navigation_notification)
        assertTrue(noa.shown() is ViolationTabFragment)
        // Reset again: the refusal toast from the live tracking tap would otherwise satisfy the
        // next check by itself.
        ShadowToast.reset()
        tab(noa, R.id.navigation_dashboard)
        assertTrue(toasted(refused))
        // The refused dashboard tap keeps the violation fragment in place.
        assertTrue(noa.shown() is ViolationTabFragment)
    }

    @Test
    fun theGridsListTheEntriesTheRightsAllowAndEachOpensItsScreen() {
        val admin = AppTestSupport.login()
        tab(admin, R.id.navigation_reports)
        AppTestSupport.screenshot(admin, "main-reports")
        // Maps tile title to the activity it should start; keys are compared as a set, so tile
        // order is not checked.
        val reports = mapOf("Trip Summary" to TripSummaryActivity::class.java,
            "Transporter Summary" to TransporterSummaryActivity::class.java, "Object Status" to ObjectStatusActivity::class.java)
        assertEquals(reports.keys, tiles(admin).toSet())
        for ((title, screen) in reports) {
            // follow takes the activity started by the tap, and the title serves as the assertion
            // message, so a failure names the tile.
            tapTile(admin, title)
            assertNotNull(title, follow(admin, screen))
        }

        tab(admin, R.id.navigation_settings)
        AppTestSupport.screenshot(admin, "main-settings")
        // Pairs the tile title with the screen name the intent must carry. Each pair's position is
        // the settingScreenId the app sends, so change_password, fourth in the list, must carry 3.
        val settings = listOf(R.string.map to R.string.map_setting, R.string.alert to R.string.alert_setting,
            R.string.about_us to R.string.about_us, R.string.change_password to R.string.change_password, R.string.parking to R.string.parking)
        // Tiles that both admin and dispatcher see; only the admin also gets the invoice tile.
        val always = settings.map { admin.getString(it.first) }.toSet() + admin.getString(R.string.logout)
        assertEquals(always + admin.getString(R.string.invoice), tiles(admin).toSet())
        tapTile(admin, admin.getString(R.string.invoice))
        assertNotNull(follow(admin, InvoiceOverSummaryActivity::class.java))
        for ((index, entry) in settings.withIndex()) {
            tapTile(admin, admin.getString(entry.first))
            // peek reads the started intent without taking it off the queue.
            val intent: Intent = shadowOf(admin).peekNextStartedActivity()
            assertEquals(index, intent.getIntExtra("settingScreenId", -1))
            assertEquals(admin.getString(entry.second), intent.getStringExtra("settingScreeenName"))
            assertNotNull(follow(admin, SettingActivity::class.java))
        }

        // The dispatcher's rights leave one report tile and no invoice tile.
        val dispatcher = AppTestSupport.login("dispatcher", "dispatch1")
        tab(dispatcher, R.id.navigation_reports)
        assertEquals(listOf("Trip Summary"), tiles(dispatcher))
        tab(dispatcher, R.id.navigation_settings)
        assertEquals(always, tiles(dispatcher).toSet())
        // Tapping ivImage hides the grid layout.
        dispatcher.findViewById<View>(R.id.ivImage).performClick()
        assertFalse(dispatcher.visible(R.id.reportLayout))
    }

    @Test
    fun backClosesTheGridFirstThenOnlyASecondBackWithinTwoSecondsLeaves() {
        val main = AppTestSupport.login()
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        tab(main, R.id.navigation_reports)
        // With a grid open, back only closes it and returns the selection to the tab below, here
        // the dashboard.
        main.onBackPressed()
        assertFalse(main.visible(R.id.reportLayout))
        assertEquals(R.id.navigation_dashboard, navigation.selectedItemId)
        tab(main, R.id.navigation_reports)
        assertTrue(main.visible(R.id.reportLayout))

        tab(main, R.id.navigation_live_tracking)
        tab(main, R.id.navigation_settings)
        // The settings grid opened over live tracking; back must return there, not to the
        // dashboard.
        assertTrue(main.visible(R.id.reportLayout))
        main.onBackPressed()
        assertFalse(main.visible(R.id.reportLayout))
        assertEquals(R.id.navigation_live_tracking, navigation.selectedItemId)
        assertTrue(main.shown() is LiveTrackingFragment)

        // With no grid open, the first back only shows a toast.
        main.onBackPressed()
        assertEquals(main.getString(R.string.back_again_exit), toast())
        // Idles 2100 ms, past the two-second window, so the next back again counts as a first
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // A second back within the window finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    private fun parkingRows(): Int {
        // Stays -1 if the query fails before it assigns. The query runs on its own thread, and
        // join makes the count readable after it returns.
        var rows = -1
        thread {
            AppDatabase.getDatabase(AppTestSupport.app).openHelper.readableDatabase
                .query("SELECT COUNT(*) FROM parking_object_detail").use { it.moveToFirst(); rows = it.getInt(0) }
        }.join()
        return rows
    }

    @Test
    fun job41_logOutAsksFirstThenClearsParkingAndTheLoginAndShowsTheLoginScreen() {
        val main = AppTestSupport.login()
        thread {
            // Seeds two parked objects, ids 1 and 4, so the log-out can be seen emptying the
            // table.
            for (id in listOf(1, 4)) AppDatabase.getDatabase(main).getParkingObjectDetailDao()
                .insertParkingObjectDetail(ParkingObjectDetail().apply { objectId = id; parkingStatus = true; imeiNo = "86500000000010$id" })
        }.join()
        assertEquals(2, parkingRows())

        tab(main, R.id.navigation_settings)
        tapTile(main, main.getString(R.string.logout))
        assertTrue(main.visible(R.id.layLogoutDialog))
        frames()
        AppTestSupport.screenshot(main, "main-logout")
        // The No button is found by its text among the OK button's siblings.
        val buttons = main.findViewById<View>(R.id.btnLogoutOk).parent as ViewGroup
        (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }
            .first { it.text == main.getString(R.string.no) }.performClick()
        assertFalse(main.visible(R.id.layLogoutDialog))
        // Answering No keeps the user logged in.
        assertTrue(prefs.getBoolean("isLogin", false))

        tapTile(main, main.getString(R.string.logout))
        main.findViewById<View>(R.id.btnLogoutOk).performClick()
        assertNotNull(follow(main, LoginActivity::class.java))
        assertTrue(toasted(main.getString(R.string.logout_successfully)))
        assertTrue(main.isFinishing)
        assertFalse(prefs.getBoolean("isLogin", false))
        // The table is cleared after the login screen appears, so the count is polled.
        assertTrue(idleUntil { parkingRows() == 0 })
        // Only these three methods are kept from the log, in order: the connection check, the
        // login, then one logout.
        assertEquals(listOf("getToConnectStatus", "doLogin", "doLogout"),
            log.methods(setOf("getToConnectStatus", "doLogin", "doLogout")))

        // The relaunch keeps the stored settings; with isLogin false it routes to the login
        // screen.
        assertNotNull(follow(relaunch(), LoginActivity::class.java))
    }

    @Test
    fun job43_theTenthAutoLoginAsksPlayForTheReviewFlow() {
        // No Play Store on this machine: its review service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        AppTestSupport.login()
        // Starting from 8, two relaunches must reach 10, the count at which the review flow is
        // asked for.
        prefs.edit().putInt("appReviewCount", 8).commit()
        follow(relaunch(), MainActivity::class.java)
        // The condition is never true, so this idles the full two seconds and gives a late review
        // log time to show.
        idleUntil(2) { false }
        assertTrue(ShadowLog.getLogsForTag("App Review TAG").isEmpty())

        follow(relaunch(), MainActivity::class.java)
        assertEquals(10, prefs.getInt("appReviewCount", 0))
        assertTrue(idleUntil { ShadowLog.getLogsForTag("App Review TAG").isNotEmpty() })
        // With the service unbindable, the review request fails and the app logs exactly one
        // message under this tag.
        assertEquals("There is some is issue", ShadowLog.getLogsForTag("App Review TAG").single().msg)
    }
}
