/*
 * Tests the login screen against the test server: activating the install on the first login,
 * checking the fields, the user-name input filter, and the locale taken from the user's language.
 * Each test either uses AppTestSupport.login or builds LoginActivity and fills its fields through
 * enter. The test server's log records which server methods ran, and prefs, the stored session, is
 * read to check what a login kept.
 */
package com.welratec.logytrak.ui.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.follow
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.ui.main.MainViews.prefs
import com.welratec.logytrak.ui.main.MainViews.relaunch
import com.welratec.logytrak.AppTestSupport.toast
import com.welratec.logytrak.AppTestSupport.toasted
import com.welratec.logytrak.utility.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Jobs 2 (activation), 3 (log in) and 4 (the server's language). */
class LoginActivityTest : ServerTest() {
    /**
     * Limits the recorded calls to activation and login, so other requests the app makes do not
     * upset the order checks.
     */
    private val account = setOf("getToConnectStatus", "doLogin")

    private fun screen(): LoginActivity = AppTestSupport.build(LoginActivity::class.java).setup().get()

    /**
     * Fills both fields and taps the button; the later checks read only the toast, the stored
     * prefs and the logged server calls.
     */
    private fun LoginActivity.enter(user: String, password: String) {
        findViewById<EditText>(R.id.edtUserName).setText(user)
        findViewById<EditText>(R.id.edtPassword).setText(password)
        findViewById<View>(R.id.btnLoginConnect).performClick()
    }

    private fun MainActivity.user() = findViewById<TextView>(R.id.tvUser).text.toString()

    @Test
    fun job3_logInOpensTheMainScreenWithTheSessionAndScreenRightsStored() {
        assertEquals("admin", AppTestSupport.login("admin", "admin123").user())
        assertEquals(1, prefs.getInt("userId", 0))
        assertTrue(Utility.checkScreenRights(AppTestSupport.app, "2021"))

        // A second user overwrites the stored session: the user id becomes 2, the time format 12,
        // and the screen rights are replaced, so a right the first user had is gone.
        assertEquals("dispatcher", AppTestSupport.login("dispatcher", "dispatch1").user())
        assertEquals(2, prefs.getInt("userId", 0))
        assertEquals("dispatch1", prefs.getString("password", ""))
        assertEquals("12", prefs.getString("timeFormat", ""))
        assertTrue(prefs.getBoolean("isLogin", false))
        assertTrue(Utility.checkScreenRights(AppTestSupport.app, "2076"))
        assertFalse(Utility.checkScreenRights(AppTestSupport.app, "2021"))
    }

    @Test
    fun job3_anEmptyFieldGivesItsMessageAndSendsNothingAWrongPasswordGivesTheServers() {
        val login = screen()
        val button = login.findViewById<View>(R.id.btnLoginConnect)
        // The button stays disabled while the fields are empty; whitespace alone counts as empty
        // and only brings up the field's message.
        assertFalse(button.isEnabled)
        login.enter("   ", "admin123")
        assertEquals(login.getString(R.string.enter_user_name), toast())
        login.enter("admin", "  ")
        assertEquals(login.getString(R.string.password), toast())
        assertTrue(button.isEnabled)
        // Neither empty case reached the server.
        assertTrue(log.methods().isEmpty())

        // A wrong password reaches the server, which answers with its own message; no screen opens
        // and no login flag is stored.
        login.enter("admin", "admin321")
        assertTrue(idleUntil { toasted("Invalid user name or password") })
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(prefs.getBoolean("isLogin", false))
        assertEquals(listOf("getToConnectStatus", "doLogin"), log.methods(account))
    }

    @Test
    fun job3_aPastedUserNameLosesOnlyTheCharactersTheFieldRefuses() {
        val name = screen().findViewById<EditText>(R.id.edtUserName)
        // The refused apostrophe is dropped and every other character stays.
        name.setText("d'souza")
        assertEquals("dsouza", name.text.toString())
    }

    @Test
    fun job2_theFirstLoginActivatesTheInstallAndRebuildsTheClientLaterOnesSkipIt() {
        // The client before login is kept, so a rebuilt client shows as a different instance
        // afterwards.
        val client = DataManager.getInstance(AppTestSupport.app).remote
        val first = screen()
        first.enter("admin", "admin123")
        follow(first, MainActivity::class.java)
        assertEquals("Connected with \"LogyTrak local server\"", first.findViewById<TextView>(R.id.tvConnectedWith).text.toString())
        assertTrue(prefs.getBoolean("isActivated", false))
        // Activation stores the test server's url as the base url, along with a sender id.
        assertEquals(log.url, prefs.getString("baseUrl", ""))
        assertEquals("100000000001", prefs.getString("senderId", ""))
        assertNotSame(client, DataManager.getInstance(AppTestSupport.app).remote)
        AppTestSupport.screenshot(first, "login")

        // With the singletons reset, a later login still finds the install activated: no connect
        // call is made and the connected-with text stays empty.
        AppTestSupport.resetSingletons()
        val second = screen()
        second.enter("dispatcher", "dispatch1")
        follow(second, MainActivity::class.java)
        assertEquals("", second.findViewById<TextView>(R.id.tvConnectedWith).text.toString())
        assertEquals(listOf("getToConnectStatus", "doLogin", "doLogin"), log.methods(account))
    }

    @Test
    fun job4_theServersLanguageSetsTheLocaleAnUnsupportedOneFallsBackToEnglish() {
        val unsupported = AppTestSupport.app.getString(R.string.selected_language_is_not_support_by_your_mobile)
        // This user's language is not supported, so the locale falls back to English and a toast
        // tells the user so.
        AppTestSupport.login("zed", "zed12345")
        assertEquals("en", Locale.getDefault().language)
        assertTrue(toasted(unsupported))

        ShadowToast.reset()
        // A supported language is applied without the toast.
        AppTestSupport.login("noa", "shalom22")
        assertEquals(Locale("iw").language, Locale.getDefault().language)
        assertFalse(toasted(unsupported))

        // A new process starts in the phone's language; the start screen's auto-login applies the user's again.
        Locale.setDefault(startLocale)
        follow(relaunch(), MainActivity::class.java)
        assertEquals(Locale("iw").language, Locale.getDefault().language)
    }
}
