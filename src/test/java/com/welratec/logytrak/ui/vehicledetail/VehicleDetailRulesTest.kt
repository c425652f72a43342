/*
 * Tests the rules of the detail screen's Share action against the stub server, driving the screen
 * through VehicleScreens. VehicleScreens.open loads the vehicle's live data into
 * VehicleDetailActivity, withText finds the buttons that have no id, and idle and after run the
 * main looper and the test clock. One test feeds bad input to the share dialog and reads the toast
 * of each attempt. The other logs in as a user with nothing configured, catches the chooser intent
 * the screen starts, and checks its three text lines.
 */
package com.welratec.logytrak.ui.vehicledetail

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.AppTestSupport.toast
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules share location rests on: which way it shares, and the checks before it sends. */
class VehicleDetailRulesTest : VehicleTest() {
    @Test
    fun eachMistakeInTheShareDialogGetsItsMessageAndNothingIsSent() {
        val screen = screens.open(AppTestSupport.login(), "MH12AB1001")
        withText(screen.window.decorView, "Share").performClick()
        // Waits until the dialog layout is on screen, because the field lookups in ok assume it is
        // shown.
        screens.idle { screen.findViewById<View>(R.id.layShareLocationDialog).isShown }
        // Fills both fields, taps OK, moves the clock on one second so delayed work runs, and
        // returns the latest toast text.
        fun ok(email: String, mobile: String): String? {
            screen.findViewById<EditText>(R.id.etEmail).setText(email)
            screen.findViewById<EditText>(R.id.etMobile).setText(mobile)
            withText(screen.window.decorView, "OK").performClick()
            screens.after(1_000)
            return toast()
        }
        assertEquals("Please fill at least one field", ok("", ""))
        assertEquals("Invalid email address", ok("ops.example.com", ""))
        assertEquals("Invalid mobile number", ok("", "98765"))
        // A valid e-mail with a five-digit mobile still fails, so a filled mobile field is checked
        // even when the e-mail passes.
        assertEquals("a good e-mail does not excuse a short mobile", "Invalid mobile number", ok("ops@example.com", "98765"))
        // Four rejected submits leave the dialog open, and exactly four toasts were shown, one per
        // attempt, so nothing else was announced.
        assertTrue(screen.findViewById<View>(R.id.layShareLocationDialog).isShown)
        assertEquals(4, ShadowToast.shownToastCount())
    }

    @Test
    fun withNothingConfiguredTheShareChooserCarriesTheLocationText() {
        val main = AppTestSupport.login("dispatcher", "dispatch1")
        val vehicle = screens.vehicles(main).first { it.vehicleNumber == "MH15EF3001" }
        val screen = screens.open(main, "MH15EF3001")
        withText(screen.window.decorView, "Share").performClick()
        var chooser: Intent? = null
        // The started activity is polled inside the idle loop because the chooser only appears
        // once the screen's queued work has run.
        screens.idle { chooser = shadowOf(screen).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        assertEquals("Select an action", chooser!!.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain"), listOf(send.action, send.type))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        assertEquals("Vehicle Number : MH15EF3001", text[0])
        // The date line holds the current time, so only its shape is checked: dd-MM-yyyy, then
        // hh:mm and AM or PM.
        assertTrue(text[1], text[1].matches(Regex("Date Time : \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M")))
        assertEquals("Location : " + vehicle.location, text[2])
        // No dialog and no toast: with nothing configured the screen goes straight to the chooser.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layShareLocationDialog).visibility)
        assertNull(toast())
    }
}
