/*
 * Opens settings screens from the main screen's settings grid and checks that each choice is
 * stored and then read by the code that uses it. The choices checked are the live map's type, the
 * message receiver's alert flags, the version on the about page, and a changed password used by
 * the next automatic login. Each screen is closed with onBackPressed before its effect is checked
 * elsewhere, so the stored value carries the choice, not the open screen. receive and lastAlert
 * share state: each call to receive overwrites lastAlert with the builder's notification for that
 * message.
 */
package com.welratec.logytrak.ui.setting

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.follow
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.fcm.FirebaseMessagingReceiver
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.AppTestSupport.expectToast
import com.welratec.logytrak.ui.setting.SettingViews.look
import com.welratec.logytrak.ui.setting.SettingViews.openSetting
import com.welratec.logytrak.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 34–37: map, alert, about and change-password settings, from the settings grid. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class SettingJobsTest : ServerTest() {

    private fun liveMap(main: MainActivity): GoogleMap {
        // Selecting the live tracking item loads its fragment; the map fragment inside it can only
        // be found once that fragment has a view, hence the wait before the lookup.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_live_tracking
        var map: GoogleMap? = null
        idleUntil { main.supportFragmentManager.findFragmentByTag(main.getString(R.string.live_tracking))?.view != null }
        val live = main.supportFragmentManager.findFragmentByTag(main.getString(R.string.live_tracking))!!
        (live.childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment).getMapAsync { map = it }
        idleUntil { map != null }
        return map!!
    }

    @Test
    fun job34_theChosenMapTypeIsKeptAndUsedByTheLiveMap() {
        val main = AppTestSupport.login()
        val map = openSetting(main, main.getString(R.string.map))
        assertEquals(main.getString(R.string.map_setting), map.supportActionBar!!.title)
        // Normal is the type checked on a fresh login.
        assertTrue(map.findViewById<RadioButton>(R.id.rbNormalMap).isChecked)
        map.findViewById<View>(R.id.rbSatteliteMap).performClick()
        look(map, "setting-map")
        map.onBackPressed()
        // The live map opened after the settings screen closed uses satellite, the type just
        // picked.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, liveMap(main).mapType)

        val again = openSetting(main, main.getString(R.string.map))
        assertTrue(again.findViewById<RadioButton>(R.id.rbSatteliteMap).isChecked)
        again.findViewById<View>(R.id.rbHybridMap).performClick()
        // Hybrid replaces satellite, since only one type is checked at a time.
        assertFalse(again.findViewById<RadioButton>(R.id.rbSatteliteMap).isChecked)
        again.onBackPressed()
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, liveMap(main).mapType)
    }

    @Test
    fun job35_alertSwitchesAreKeptAndReadByTheMessageReceiver() {
        val main = AppTestSupport.login()
        val alert = openSetting(main, main.getString(R.string.alert))
        val notification = alert.findViewById<SwitchCompat>(R.id.switchNotification)
        val sound = alert.findViewById<SwitchCompat>(R.id.switchSound)
        val vibrate = alert.findViewById<SwitchCompat>(R.id.switchVibrate)
        // All three switches are on after login.
        assertTrue(notification.isChecked && sound.isChecked && vibrate.isChecked)
        sound.performClick()
        look(alert, "setting-alert")
        // With sound off and vibrate on, the receiver still posts the notification, with the
        // message body as its text.
        val quiet = receive("Over speed", "MH12AB1001 ran at 78 km/h")!!
        assertEquals("MH12AB1001 ran at 78 km/h", quiet.extras.getString(Notification.EXTRA_TEXT))
        // Android 8+ leaves sound and vibration to the channel: the receiver sets them on its builder.
        assertNull(lastAlert!!.sound)
        assertNotNull(lastAlert!!.vibrate)

        notification.performClick()
        // Turning notifications off also unchecks and disables sound and vibrate.
        assertFalse(sound.isChecked || vibrate.isChecked || sound.isEnabled || vibrate.isEnabled)
        alert.onBackPressed()
        // With notifications off the receiver posts nothing, so receive returns null.
        assertNull(receive("Power cut", "MH14CD2001 lost power"))
        val reopened = openSetting(main, main.getString(R.string.alert))
        // The off state is stored and shown when the screen opens again.
        assertFalse(reopened.findViewById<SwitchCompat>(R.id.switchNotification).isChecked)
    }

    /** What the receiver set on its notification builder for the last message. */
    private var lastAlert: Notification? = null

    /** Hands a data message to the app's receiver; returns the notification it posted, if any. */
    private fun receive(title: String, body: String): Notification? {
        val manager = AppTestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears earlier notifications, so firstOrNull can only return the one posted for this
        // message.
        manager.cancelAll()
        // Each message gets a new receiver instance, and onMessageReceived is called on it
        // directly with a data message holding the title and body.
        val receiver = AppTestSupport.buildService(FirebaseMessagingReceiver::class.java).create().get()
        receiver.onMessageReceived(RemoteMessage.Builder("100000000001@gcm.googleapis.com")
            .addData("title", title).addData("body", body).build())
        // Reads the receiver's private builder field and the builder's mNotification by
        // reflection; if either field is not there, this throws and the test fails.
        val builder = FirebaseMessagingReceiver::class.java.getDeclaredField("notification").apply { isAccessible = true }.get(receiver)
        lastAlert = NotificationCompat.Builder::class.java.getDeclaredField("mNotification").apply { isAccessible = true }.get(builder) as Notification
        return shadowOf(manager).allNotifications.firstOrNull()
    }

    @Test
    fun job36_aboutShowsTheAppVersion() {
        val main = AppTestSupport.login()
        val about = openSetting(main, main.getString(R.string.about_us))
        look(about, "setting-about")
        // versionName comes from the installed package, so the expected text follows whatever
        // version the build sets.
        val version = main.packageManager.getPackageInfo(main.packageName, 0).versionName
        // The text is the word Version, then a tab, then the version name.
        assertEquals("Version\t$version", about.findViewById<TextView>(R.id.tvAbout).text.toString())
        assertEquals(main.getString(R.string.about_us), about.supportActionBar!!.title)
    }

    @Test
    fun job37_changePasswordKeepsTheNewOneForTheNextAutoLogin() {
        val main = AppTestSupport.login()
        val screen = openSetting(main, main.getString(R.string.change_password))
        screen.findViewById<EditText>(R.id.edtOldPassword).setText("admin123")
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("trak2027")
        // The retyped password differs from the new one by two swapped digits, which gives the
        // mismatch toast.
        screen.findViewById<EditText>(R.id.edtRetypePassword).setText("trak2072")
        look(screen, "setting-password")
        screen.findViewById<View>(R.id.btnChangePassword).performClick()
        expectToast(main.getString(R.string.new_password_not_match_with_confirm_password))

        screen.findViewById<EditText>(R.id.edtRetypePassword).setText("trak2027")
        screen.findViewById<View>(R.id.btnChangePassword).performClick()
        expectToast(main.getString(R.string.pswd_change_successfully))
        // On success the screen finishes.
        assertTrue(screen.isFinishing)

        // The next start logs in by itself with the kept password, which the server now holds.
        val splash = AppTestSupport.build(SplashActivity::class.java).setup().get()
        assertNotNull(follow(splash, MainActivity::class.java))
        // The new password is stored under password in the sp preferences, the same file the
        // splash login above started from.
        assertEquals("trak2027", main.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("password", ""))
    }
}
