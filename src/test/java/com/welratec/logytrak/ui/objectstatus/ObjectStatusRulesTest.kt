/*
 * Covers the cases where the object status screen must refuse to load or cannot load: a filter
 * with no transporter or object, no network, and a server that stops. offline removes the active
 * network through the connectivity shadow. listed idles a fixed two seconds, then counts the rows.
 * Each case checks that the list stays empty and the filter dialog stays at hand, using the
 * helpers from ObjectStatusJobsTest's companion.
 */
package com.welratec.logytrak.ui.objectstatus

import android.content.Context
import android.net.ConnectivityManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.follow
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.objectstatus.JobViews.shownDialog
import com.welratec.logytrak.ui.objectstatus.JobViews.tapFilterRow
import com.welratec.logytrak.ui.objectstatus.ObjectStatusJobsTest.Companion.apply
import com.welratec.logytrak.ui.objectstatus.ObjectStatusJobsTest.Companion.filterList
import com.welratec.logytrak.ui.objectstatus.ObjectStatusJobsTest.Companion.openObjectStatus
import com.welratec.logytrak.widget.filter.FilterDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The checks and error paths under jobs 27 and 28. */
class ObjectStatusRulesTest : ServerTest() {

    private fun offline() {
        val cm = AppTestSupport.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see no connection from here on, so the tests call it
        // only after logging in.
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    private fun listed(screen: ObjectStatusActivity): Int {
        // A fixed wait, so a zero count means nothing arrived within two seconds, not merely that
        // it had not arrived yet.
        AppTestSupport.idleUntil(2) { false }
        return AppTestSupport.rows(screen.findViewById<RecyclerView>(R.id.rvObjectStatus)).size
    }

    @Test
    fun applyWantsATransporterAndAnObjectAndSendsNothingWithout() {
        val screen = openObjectStatus()
        val dialog = shownDialog(FilterDialog::class.java)
        dialog.findViewById<RadioButton>(R.id.rbTransporter).performClick()
        tapFilterRow(filterList(dialog), "All")
        // Tapping All here leaves no transporter ticked, so the label shows zero.
        assertEquals("Transporter ( 0 )", dialog.findViewById<RadioButton>(R.id.rbTransporter).text.toString())
        apply(dialog)
        // The toast for a missing transporter speaks of a branch.
        AppTestSupport.expectToast("Please select branch")

        tapFilterRow(filterList(dialog), "Nashik Freight Lines")
        dialog.findViewById<RadioButton>(R.id.rbObject).performClick()
        tapFilterRow(filterList(dialog), "All")
        apply(dialog)
        AppTestSupport.expectToast("Please select vehicle")
        assertTrue(dialog.isShowing)
        // Neither refused apply loaded any rows.
        assertEquals(0, listed(screen))

        tapFilterRow(filterList(dialog), "MH15EF3002")
        apply(dialog)
        // With one object ticked, the list shows that object alone.
        assertEquals(listOf("MH15EF3002"), JobViews.textsWhen(screen.findViewById(R.id.rvObjectStatus), R.id.tvObjectName) { it.size == 1 })
    }

    @Test
    fun offlineTheScreenAndTheApplyTellOfNoInternet() {
        val main = AppTestSupport.login()
        offline()
        // Offline before the screen opens, so its first load fails.
        AppTestSupport.openTile(main, R.id.navigation_reports, main.getString(R.string.object_status))
        val screen = follow(main, ObjectStatusActivity::class.java)
        // Waits at most three seconds for the no-internet alert.
        val alert = shownDialog(AlertDialog::class.java, 3)
        assertEquals(screen.getString(R.string.no_internet), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Nothing loaded: the filter menu has no dialog to show.
        shadowOf(screen).clickMenuItem(R.id.menu_filter)
        // The latest dialog is still the alert: the filter menu showed no dialog.
        assertTrue(JobViews.latestDialog() === alert)
    }

    @Test
    fun applyOfflineKeepsTheDialogAndTheListEmpty() {
        val screen = openObjectStatus()
        val dialog = shownDialog(FilterDialog::class.java)
        offline()
        // The filter had already loaded, so only the apply's request is affected.
        apply(dialog)
        AppTestSupport.expectToast(screen.getString(R.string.no_internet))
        assertTrue(dialog.isShowing)
        assertEquals(0, listed(screen))
    }

    @Test
    fun aServerThatFailsAfterTheFilterLoadedGivesAToastAndTheFilterStaysAtHand() {
        val screen = openObjectStatus()
        val dialog = shownDialog(FilterDialog::class.java)
        // Stops the server after the filter has loaded, so only the list request fails.
        server.stop()
        apply(dialog)
        // Allows up to 15 seconds for the failed request to end in a toast.
        AppTestSupport.expectToast(screen.getString(R.string.something_went_wrong), 15)
        assertEquals(0, listed(screen))
        shadowOf(screen).clickMenuItem(R.id.menu_filter)
        // The filter menu still reopens the same dialog.
        assertTrue(dialog.isShowing)
    }
}
