/*
 * Starts the launcher screen with and without a stored login against the test server. With nothing
 * stored it opens the login screen and finishes; with a stored login it logs in again and opens
 * the main screen. A stored login that the server refuses leads back to the login screen with the
 * server's message.
 */
package com.welratec.logytrak.ui.splash

import android.widget.TextView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.follow
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.ui.login.LoginActivity
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.ui.main.MainViews.prefs
import com.welratec.logytrak.ui.main.MainViews.relaunch
import com.welratec.logytrak.AppTestSupport.toasted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 1: the launcher screen logs a stored login in again, or sends the user to log in. */
class SplashActivityTest : ServerTest() {

    @Test
    fun job1_aStoredLoginLogsInAgainAndOpensTheMainScreenWithoutOneTheLoginScreen() {
        val fresh = AppTestSupport.build(SplashActivity::class.java).setup().get()
        assertNotNull(follow(fresh, LoginActivity::class.java))
        assertTrue(fresh.isFinishing)

        // Each pass logs in as one user and relaunches, and the main screen shows that user's
        // name.
        for ((user, password) in listOf("admin" to "admin123", "dispatcher" to "dispatch1")) {
            AppTestSupport.login(user, password)
            val splash = relaunch()
            if (user == "admin") AppTestSupport.screenshot(splash, "splash")
            val main = follow(splash, MainActivity::class.java)
            assertEquals(user, main.findViewById<TextView>(R.id.tvUser).text.toString())
        }
        // The two automatic logins leave appReviewCount at 2.
        assertEquals(2, prefs.getInt("appReviewCount", 0))
    }

    @Test
    fun job1_aRefusedStoredLoginShowsTheServersMessageAndOpensTheLoginScreen() {
        AppTestSupport.login("dispatcher", "dispatch1")
        // The password is changed from another phone.
        DataManager.getInstance(AppTestSupport.app).remote.changePassword(2, "dispatcher", "dispatch1", "dispatch2",
            "Update", "0", "Detail", 2, "From Tree").blockingFirst()

        // The stored password is now out of date, so the automatic login is refused.
        val splash = relaunch()
        assertNotNull(follow(splash, LoginActivity::class.java))
        assertTrue(toasted("Invalid user name or password"))
        // A refused login leaves appReviewCount at 0.
        assertEquals(0, prefs.getInt("appReviewCount", 0))
    }
}
