/*
 * Opens the vehicle detail screen for seeded vehicles and checks its text fields, expandable
 * panels, map marker and trail. It also checks the over-speed colouring of new trail segments and
 * the share-location dialog. Screens are opened through screens, either from the live map or from
 * the vehicle status list. The map fragment's markers and polylines are read through map. The
 * 30-second refresh is driven with screens.after(30_000), which is also what adds each new trail
 * segment, so checks on polylines compare with a count taken before the wait.
 */
package com.welratec.logytrak.ui.vehicledetail

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.map
import com.welratec.logytrak.AppTestSupport.toast
import com.welratec.logytrak.ui.vehicledetail.VehicleScreens.Companion.withText
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 13–15: follow one vehicle, its over-speed trail, share its location. */
class VehicleDetailJobTest : VehicleTest() {
    /**
     * Short readers for the screen's views: a TextView's text, a list's row count, and a click on
     * the view that shows the given text.
     */
    private fun VehicleDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun VehicleDetailActivity.rows(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount
    private fun VehicleDetailActivity.tap(text: String) = withText(window.decorView, text).performClick()

    @Test
    fun followsAVehicleFromTheLiveMapAndFromTheStatusList() {
        val main = AppTestSupport.login("dispatcher", "dispatch1")
        val onTrip = screens.fromLiveMap(main, "MH15EF3001")
        // The driver name is filled only once the vehicle's data arrives, so this wait makes the
        // reads that follow see loaded values.
        screens.idle { onTrip.text(R.id.tvDriveName).isNotEmpty() }
        assertEquals("MH15EF3001", onTrip.supportActionBar!!.title)
        assertEquals(listOf("Back To Plant", "On Trip", "INV-2003", "Prakash More", "9800000301", "Running Since"),
            listOf(R.id.tvVehicleStatus, R.id.tvTripStatus, R.id.tvInvoiceNumber, R.id.tvDriveName, R.id.tvDriverContactNumber, R.id.tvRunningLabel).map { onTrip.text(it) })
        assertEquals(listOf("Sinnar Retail Hub", "Nashik Agro Warehouse", "Sinnar Retail Hub"),
            listOf(R.id.tvCustomerAddress, R.id.tvStartAddress, R.id.tvEndAddress).map { onTrip.text(it) })
        // The message argument prints the actual address if the check fails.
        assertTrue(onTrip.text(R.id.tvVehicleAddress), onTrip.text(R.id.tvVehicleAddress).endsWith("km from Nashik Agro Warehouse"))
        assertTrue(onTrip.text(R.id.tvDistance).matches(Regex("\\d+\\.\\d km")))
        // The first argument is only the failure message; the expected delay is 00:00.
        assertEquals("planned 260 min, 200 min on the road", "00:00", onTrip.text(R.id.tvDelayTime))
        assertTrue(onTrip.text(R.id.tvRunning).matches(Regex("\\d+:\\d\\d hr")))
        // Date, three-letter month and year, then a 12-hour time with AM or PM, the clock set for
        // the dispatcher account.
        assertTrue("dispatcher's 12-hour clock", onTrip.text(R.id.tvEstTime).matches(Regex("\\d\\d [A-Z][a-z]{2} \\d{4} \\d\\d:\\d\\d [AP]M")))
        onTrip.findViewById<View>(R.id.btnAddressExpand).performClick()
        assertEquals(View.VISIBLE, onTrip.findViewById<View>(R.id.layAddress).visibility)
        assertEquals(3, onTrip.rows(R.id.rvTooltipPort))
        onTrip.findViewById<View>(R.id.btnExpand).performClick()
        assertEquals(View.VISIBLE, onTrip.findViewById<View>(R.id.rvVehicleTimeline).visibility)
        assertEquals(3, onTrip.rows(R.id.rvVehicleTimeline))
        val map = map(onTrip.supportFragmentManager)
        // The only marker sits at the position handed in through the intent.
        assertEquals(listOf(onTrip.intentVehiclePosition()), map.markers.map { it.position })
        assertEquals(1, map.polylines.size)
        // One refresh thirty seconds on adds a second polyline.
        screens.after(30_000) { map.polylines.size == 2 }
        assertEquals("refreshed after 30 s", 2, map.polylines.size)
        onTrip.findViewById<View>(R.id.tooltipArrow).performClick()
        screens.look(onTrip, "vehicle-detail-sheet")

        val offTrip = screens.open(main, "MH15EF3002", fromVehicleStatus = true)
        // A vehicle with no trip shows placeholders: two dashes for the estimated time and a
        // spaced dash for each of the three addresses.
        assertEquals(listOf("No Data", "Off Trip", "--", " - ", " - ", " - "),
            listOf(R.id.tvVehicleStatus, R.id.tvTripStatus, R.id.tvEstTime, R.id.tvCustomerAddress, R.id.tvStartAddress, R.id.tvEndAddress).map { offTrip.text(it) })
        assertEquals(View.GONE, offTrip.findViewById<View>(R.id.btnExpand).visibility)
        assertEquals(View.GONE, offTrip.findViewById<View>(R.id.btnTimeline).visibility)
    }

    @Test
    fun theMarkerTurnsToTheReportedHeading() {
        val main = AppTestSupport.login()
        val screen = screens.open(main, "MH12AB1001")
        val manager = DataManager.getInstance(main)
        val vehicleId = (screen.intent.getSerializableExtra("liveTrackingData") as LiveTrackingData).vehicleId
        // The expected heading is read straight from the remote with the same user and vehicle as
        // the screen, so the check rests on no fixed number.
        val heading = manager.remote.getToolTipData(manager.preference.userId, vehicleId, "Open", "0", "Overview", 0, "").blockingFirst().data!!.angel
        assertTrue("driving south-east", heading > 90 && heading < 180)
        // Rotation must match within a tolerance of 0.01.
        assertEquals(heading, map(screen.supportFragmentManager).markers.single().rotation, 0.01f)
    }

    private fun VehicleDetailActivity.intentVehiclePosition() =
        (intent.getSerializableExtra("liveTrackingData") as LiveTrackingData).position

    @Test
    fun overSpeedPaintsTheTrailAboveItRed() {
        val main = AppTestSupport.login()
        // Opens the over-speed dialog, types the limit, confirms, waits for the next trail segment
        // and returns that segment's colour.
        fun nextSegmentColour(screen: VehicleDetailActivity, limit: String): Int {
            screen.tap("Over Speed")
            screen.findViewById<EditText>(R.id.etOverSpeed).setText(limit)
            screen.tap("OK")
            val map = map(screen.supportFragmentManager)
            val before = map.polylines.size
            // A segment is added only on the 30-second refresh, so the count taken before the wait
            // shows when the new one has come.
            screens.after(30_000) { map.polylines.size > before }
            return map.polylines.last().color
        }
        val red = AppTestSupport.app.getColor(android.R.color.holo_red_dark)
        val fast = screens.open(main, "MH12AB1001")
        // An empty limit leaves the new segment blue.
        assertEquals("no limit typed", Color.BLUE, nextSegmentColour(fast, ""))
        assertEquals(red, nextSegmentColour(fast, "20"))
        assertEquals(Color.BLUE, nextSegmentColour(fast, "40"))
        fast.tap("Over Speed")
        screens.look(fast, "vehicle-detail-overspeed")
        fast.tap("OK")
        val slow = screens.open(main, "MH15EF3001")
        // The slower vehicle stays blue at the same limit that turned the fast one's segment red.
        assertEquals(Color.BLUE, nextSegmentColour(slow, "20"))
    }

    @Test
    fun sharesTheLocationByEmailAndSms() {
        val main = AppTestSupport.login()
        fun share(vehicleNo: String, email: String, mobile: String, validity: Int): VehicleDetailActivity {
            val screen = screens.open(main, vehicleNo)
            screen.tap("Share")
            // The dialog is part of the screen's layout, and the wait ends once it is shown.
            screens.idle { screen.findViewById<View>(R.id.layShareLocationDialog).isShown }
            screen.findViewById<EditText>(R.id.etEmail).setText(email)
            screen.findViewById<EditText>(R.id.etMobile).setText(mobile)
            // As hoursValid confirms below, spinner index 1 gives six hours of validity and index
            // 3 gives 24.
            screen.findViewById<Spinner>(R.id.spnrValidity).setSelection(validity)
            screen.tap("OK")
            return screen
        }
        val first = share("MH12AB1001", "ops@", "", 1)
        // An address without a domain is refused with a toast, and nothing is sent.
        assertEquals("Invalid email address", toast())
        screens.look(first, "vehicle-detail-share")
        first.findViewById<EditText>(R.id.etEmail).setText("ops@example.com")
        first.tap("OK")
        screens.idle { toast()!!.startsWith("Location of MH12AB1001") }
        // A successful share closes the dialog.
        assertEquals(View.GONE, first.findViewById<View>(R.id.layShareLocationDialog).visibility)
        // The coordinates are matched by their leading digits, and any further digits may follow.
        assertTrue(toast(), toast()!!.matches(Regex("Location of MH12AB1001 \\(18\\.595,73\\.968\\d*\\) shared, valid till .*, sent to ops@example.com")))
        assertEquals(6.0, hoursValid(toast()!!), 0.05)

        // Only a mobile number is given, no email, and the answer names that number as the
        // recipient.
        share("MH14CD2001", "", "9876543210", 3)
        screens.idle { toast()!!.startsWith("Location of MH14CD2001") }
        assertTrue(toast(), toast()!!.matches(Regex("Location of MH14CD2001 \\(18\\.7606,73\\.8636\\d*\\) shared, valid till .*, sent to 9876543210")))
        assertEquals(24.0, hoursValid(toast()!!), 0.05)
    }

    /** Hours from now to the "valid till" time of the server's answer (admin's format, time zone). */
    private fun hoursValid(answer: String): Double {
        // Takes the text between "valid till" and the next comma.
        val till = Regex("valid till ([^,]+),").find(answer)!!.groupValues[1]
        // Parses in the default time zone, subtracts the current time and divides by 3,600,000. A
        // time six hours ahead gives 21,600,000 / 3,600,000 = 6.0. The format has no seconds, so
        // the result can fall up to a minute short, within the 0.05-hour tolerance the callers
        // use.
        return (SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ROOT).parse(till)!!.time - System.currentTimeMillis()) / 3_600_000.0
    }
}
