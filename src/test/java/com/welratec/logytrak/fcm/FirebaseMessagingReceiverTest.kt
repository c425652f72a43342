/*
 * Drives the app's messaging service with built data messages and inspects, through the shadow,
 * what NotificationManager holds. push hands each message straight to onMessageReceived. lines
 * inflates a notification's RemoteViews to read its four text lines, and shade lays that view out
 * for a screenshot. One test logs in, pushes two messages, checks their text and time, and follows
 * the tap into MainActivity. The other pushes before login and after logout and expects no
 * notification.
 */
package com.welratec.logytrak.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.google.firebase.messaging.RemoteMessage
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.AppTestSupport.frames
import com.welratec.logytrak.AppTestSupport.tab
import com.welratec.logytrak.AppTestSupport.tapTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** Job 42: a push message becomes the app's own notification, whose tap opens the main screen. */
class FirebaseMessagingReceiverTest : ServerTest() {
    /**
     * Read on each use, because the application is replaced for every test.
     */
    private val manager get() = AppTestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Built and created on the first push of a test. It is registered with AppTestSupport, so the
     * test's end destroys it.
     */
    private val service by lazy { AppTestSupport.buildService(FirebaseMessagingReceiver::class.java).create().get() }

    /**
     * Does the push service's part: hands a data message to the app's messaging service. The app
     * numbers a notification by the clock's millisecond, so the clock moves on after each.
     */
    private fun push(title: String, body: String) {
        // The sender id only serves to build a RemoteMessage; the test sets just the title and
        // body data entries.
        service.onMessageReceived(RemoteMessage.Builder("100000000001@gcm.googleapis.com")
            .addData("title", title).addData("body", body).build())
        // Without the pause, two notifications could share a millisecond and so an id, and the
        // second would replace the first, breaking the count of 2.
        Thread.sleep(5)
        frames()
    }

    /** The title, body and time lines of the notification's own view. */
    private fun lines(notification: Notification): List<String> {
        // apply inflates the RemoteViews into real views, with the FrameLayout as parent for the
        // layout params.
        val view = notification.contentView.apply(AppTestSupport.app, FrameLayout(AppTestSupport.app))
        return listOf(R.id.tv_app_name, R.id.tv_title, R.id.tv_msg, R.id.tv_time).map { view.findViewById<TextView>(it).text.toString() }
    }

    /** The notification's own view on a white strip as wide as the phone, laid out for a look. */
    private fun shade(notification: Notification): View {
        val strip = FrameLayout(AppTestSupport.app).apply { setBackgroundColor(Color.WHITE) }
        strip.addView(notification.contentView.apply(AppTestSupport.app, strip))
        val width = AppTestSupport.app.resources.displayMetrics.widthPixels
        // Exact phone width and unbounded height, so the strip takes the view's natural height.
        strip.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        strip.layout(0, 0, width, strip.measuredHeight)
        return strip
    }

    @Test
    fun job42_aMessageShowsTheAppsNotificationAndItsTapOpensTheMainScreen() {
        AppTestSupport.login()
        push("Over speed", "MH12AB1001 ran at 78 km/h")
        push("Power cut", "MH14CD2001 lost power")
        assertEquals(2, shadowOf(manager).allNotifications.size)

        val notifications = shadowOf(manager).allNotifications
        val day = SimpleDateFormat("dd-MM-yyyy").format(Date())
        // Sorted by title, the entry at index 1, so the assertions do not depend on the order in
        // which allNotifications lists them.
        val shown = notifications.map { lines(it) }.sortedBy { it[1] }
        assertEquals(listOf("LogyTrak", "Over speed", "MH12AB1001 ran at 78 km/h"), shown[0].take(3))
        assertEquals(listOf("LogyTrak", "Power cut", "MH14CD2001 lost power"), shown[1].take(3))
        // The time line must be today's date as dd-MM-yyyy followed by an hh:mm-shaped time. The
        // line itself is the failure message.
        assertTrue(shown[0][3], Regex("$day \\d\\d:\\d\\d").matches(shown[0][3]))
        AppTestSupport.screenshot(shade(notifications.first()), "notification")

        // Sending the PendingIntent records an activity start on the application's shadow, which
        // the test then builds as Android would.
        notifications.first().contentIntent.send()
        val tap = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val main = AppTestSupport.build(MainActivity::class.java, tap).setup().get()
        // The opened main screen shows the logged-in user, admin from login's defaults.
        assertEquals("admin", main.findViewById<TextView>(R.id.tvUser).text.toString())
    }

    @Test
    fun noNotificationBeforeLoginNorAfterLogout() {
        push("Over speed", "MH12AB1001 ran at 78 km/h")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        val main = AppTestSupport.login("dispatcher", "dispatch1")
        tab(main, R.id.navigation_settings)
        tapTile(main, main.getString(R.string.logout))
        main.findViewById<View>(R.id.btnLogoutOk).performClick()
        // Logout finishes the main screen, and waiting for that makes sure the session has ended
        // before the next push.
        assertTrue(idleUntil { main.isFinishing })
        push("Power cut", "MH14CD2001 lost power")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
