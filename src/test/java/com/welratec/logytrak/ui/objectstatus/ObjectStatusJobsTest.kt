/*
 * Tests the object status report from the filter dialog, through the list and its search, to the
 * detail sheet of one object. Every test begins with openObjectStatus, which logs in and taps the
 * reports tile; the filter dialog then opens by itself. The companion's filterList and apply are
 * also imported by ObjectStatusRulesTest. Job 28 compares the rows shown with what the replacement
 * server returns for the same filter, asked directly through JobViews.ask.
 */
package com.welratec.logytrak.ui.objectstatus

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.follow
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.commons.ReportBottomSheetDialog
import com.welratec.logytrak.AppTestSupport.openTile
import com.welratec.logytrak.ui.objectstatus.JobViews.shownDialog
import com.welratec.logytrak.ui.objectstatus.JobViews.tapFilterRow
import com.welratec.logytrak.AppTestSupport.texts
import com.welratec.logytrak.widget.filter.FilterDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 27–29: the object status report (screen right 3360), reached from the reports grid. */
class ObjectStatusJobsTest : ServerTest() {

    /**
     * Kept in the companion so the rules tests can import these helpers.
     */
    companion object {
        /** Opens ObjectStatusActivity as a user does: log in, reports grid, its tile. */
        fun openObjectStatus(): ObjectStatusActivity {
            val main = AppTestSupport.login()
            openTile(main, R.id.navigation_reports, main.getString(R.string.object_status))
            // Returns the started screen; the tests then wait for the filter dialog, since it
            // opens without a tap.
            return follow(main, ObjectStatusActivity::class.java)
        }

        fun filterList(dialog: FilterDialog): RecyclerView = dialog.findViewById(R.id.recyclerFilter)

        /**
         * Applies through the dialog toolbar's menu item, as a user would; the handler's return
         * value is ignored.
         */
        fun apply(dialog: FilterDialog) = JobViews.clickMenu(dialog.findViewById<Toolbar>(R.id.filterToolbar), R.id.menu_apply)
    }

    @Test
    fun job27_filterDialogOffersCompaniesTheirTransportersAndObjectsAndWantsACompany() {
        openObjectStatus()
        val dialog = shownDialog(FilterDialog::class.java)
        JobViews.shot(dialog.window!!.decorView, "object-status-filter")
        // Before any choice, the list offers All and the two companies.
        assertEquals(listOf("All", "Godavari Agro Foods", "Sahyadri Cement"), texts(filterList(dialog), R.id.tv_name))

        // Ticking a company narrows the transporter and object tabs to that company's entries.
        tapFilterRow(filterList(dialog), "Godavari Agro Foods")
        dialog.findViewById<RadioButton>(R.id.rbTransporter).performClick()
        assertEquals(listOf("All", "Deccan Roadways", "Konkan Carriers"), texts(filterList(dialog), R.id.tv_name))
        dialog.findViewById<RadioButton>(R.id.rbObject).performClick()
        assertEquals(listOf("All", "MH12AB1001", "MH12AB1002", "MH14CD2001", "MH14CD2002"), texts(filterList(dialog), R.id.tv_name))
        // The radio labels carry the number ticked or listed: one company, four objects.
        assertEquals("Company ( 1 )", dialog.findViewById<RadioButton>(R.id.rbCompany).text.toString())
        assertEquals("Object ( 4 )", dialog.findViewById<RadioButton>(R.id.rbObject).text.toString())

        // The mistake: every company unticked.
        dialog.findViewById<RadioButton>(R.id.rbCompany).performClick()
        tapFilterRow(filterList(dialog), "Sahyadri Cement")
        // Validation fails, so the dialog stays open and shows a toast instead of loading.
        apply(dialog)
        AppTestSupport.expectToast("Please select company")
        assertTrue(dialog.isShowing)
    }

    @Test
    fun job28_applyListsTheChosenObjectsAndTheFilterMenuAndSearchNarrowThem() {
        val screen = openObjectStatus()
        val dialog = shownDialog(FilterDialog::class.java)
        tapFilterRow(filterList(dialog), "Godavari Agro Foods")
        apply(dialog)
        // A valid apply dismisses the dialog.
        assertFalse(dialog.isShowing)

        val list = screen.findViewById<RecyclerView>(R.id.rvObjectStatus)
        // Asks the server for the same filter by ids, giving the rows the screen should show.
        val truth = JobViews.ask(server, "getLogyTrakObjectStatusReport", "company" to "1", "transporter" to "0", "vehicle_id" to "0")
            .getAsJsonArray("data").map { it.asJsonObject }
        // Waits until the list holds as many rows as the server returned.
        JobViews.textsWhen(list, R.id.tvObjectName) { it.size == truth.size }
        JobViews.shot(screen.window.decorView, "object-status-list")
        // Four columns per row against four JSON fields, both sorted by object name, so row order
        // is not checked.
        val shown = AppTestSupport.rows(list).map { r ->
            listOf(R.id.tvObjectName, R.id.tvStatus, R.id.tvDate, R.id.tvStatusDuration).map { r.findViewById<TextView>(it).text.toString() }
        }
        val expected = truth.map { o -> listOf("object_name", "trip_status", "last_data_update_time", "duration_of_status").map { o[it].asString } }
        assertEquals(listOf("MH12AB1001", "MH12AB1002", "MH14CD2001", "MH14CD2002"), shown.map { it[0] }.sorted())
        assertEquals(expected.sortedBy { it[0] }, shown.sortedBy { it[0] })
        // Each of the four status icons in every row must have a drawable.
        AppTestSupport.rows(list).forEach { r ->
            listOf(R.id.ivIgn, R.id.ivPower, R.id.ivGps, R.id.ivObject).forEach { assertNotNull(r.findViewById<android.widget.ImageView>(it).drawable) }
        }

        // The filter menu brings back the dialog with the applied choice.
        shadowOf(screen).clickMenuItem(R.id.menu_filter)
        // The same dialog instance is shown again, keeping the earlier choice.
        assertTrue(dialog.isShowing)
        assertEquals("Company ( 1 )", dialog.findViewById<RadioButton>(R.id.rbCompany).text.toString())
        // Unticking the company returns the dialog to its opening state; applying that lists six
        // objects, as job 29 shows too.
        tapFilterRow(filterList(dialog), "Godavari Agro Foods")
        apply(dialog)
        JobViews.textsWhen(list, R.id.tvObjectName) { it.size == 6 }

        // Search narrows by object name, whatever the case.
        val search = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        // The lowercase query matches the uppercase names MH14CD2001 and MH14CD2002.
        search.setQuery("cd200", false)
        assertEquals(listOf("MH14CD2001", "MH14CD2002"), JobViews.textsWhen(list, R.id.tvObjectName) { it.size == 2 }.sorted())
        // An empty query brings back all six rows.
        search.setQuery("", false)
        assertEquals(6, JobViews.textsWhen(list, R.id.tvObjectName) { it.size == 6 }.size)
    }

    @Test
    fun job29_tappingAnObjectsNameShowsItsTransporterImeiAndDevice() {
        val screen = openObjectStatus()
        // Applying the dialog untouched lists six objects.
        apply(shownDialog(FilterDialog::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvObjectStatus)
        JobViews.textsWhen(list, R.id.tvObjectName) { it.size == 6 }

        // Taps an object's name, checks the sheet's title, reads its label and value rows, then
        // closes it and returns the pairs.
        fun details(name: String): List<Pair<String, String>> {
            AppTestSupport.row(list) { it.findViewById<TextView>(R.id.tvObjectName).text.toString() == name }!!
                .findViewById<View>(R.id.tvObjectName).performClick()
            val sheet = shownDialog(ReportBottomSheetDialog::class.java)
            assertEquals(name, sheet.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
            val rows = AppTestSupport.rows(sheet.findViewById(R.id.rvVehicleInfo)!!)
            if (name == "MH15EF3001") JobViews.shot(sheet.window!!.decorView, "object-status-device")
            // The close button must dismiss the sheet before the next object is tapped.
            sheet.findViewById<View>(R.id.ivClose)!!.performClick()
            assertFalse(sheet.isShowing)
            return rows.map { it.findViewById<TextView>(R.id.tvLabel).text.toString() to it.findViewById<TextView>(R.id.tvValue).text.toString() }
        }

        assertEquals(
            listOf("Transporter" to "Nashik Freight Lines", "IMEI Number" to "865000000000301", "Device Brand" to "Teltonika", "Device Model" to "FMC130"),
            details("MH15EF3001")
        )
        assertEquals(
            listOf("Transporter" to "Konkan Carriers", "IMEI Number" to "865000000000202", "Device Brand" to "Concox", "Device Model" to "GT06N"),
            details("MH14CD2002")
        )
    }
}
