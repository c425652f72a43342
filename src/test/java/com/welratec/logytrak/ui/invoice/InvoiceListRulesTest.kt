/*
 * Drives the invoice overview screen through the InvoiceViews helpers against the test server and
 * checks how the list answers to the filter dialog, the period tabs, sorting, search and a second
 * filtering. Most tests open the screen, which shows its first filter dialog at once, then chain
 * filterTab, pick and apply on that dialog before reading invoice numbers from the visible page,
 * waiting until the expected count appears. One test asks the server directly through JobViews.ask
 * and compares its answer with the list. Another clears the active network to check the offline
 * path, and the last drives InvoiceFilterAdapter by hand to check how a rebound row shows its
 * check.
 */
package com.welratec.logytrak.ui.invoice

import android.content.Context
import android.net.ConnectivityManager
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.adapter.InvoiceFilterAdapter
import com.welratec.logytrak.model.FilterItems
import com.welratec.logytrak.ui.invoice.InvoiceViews.at
import com.welratec.logytrak.ui.invoice.InvoiceViews.filterDialog
import com.welratec.logytrak.ui.invoice.InvoiceViews.filterTab
import com.welratec.logytrak.ui.invoice.InvoiceViews.invoices
import com.welratec.logytrak.ui.invoice.InvoiceViews.menu
import com.welratec.logytrak.ui.invoice.InvoiceViews.pick
import com.welratec.logytrak.ui.invoice.InvoiceViews.pickDates
import com.welratec.logytrak.ui.invoice.overview.InvoiceOverSummaryActivity
import com.welratec.logytrak.ui.objectstatus.JobViews
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.ProgressViewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules under job 30: period tabs, sorting, search, re-filtering and the filter dialog's own rules. */
class InvoiceListRulesTest : ServerTest() {

    /**
     * Reads the vehicle number of every row on the visible page in list order, so the sort checks
     * below can compare order and not just membership.
     */
    private fun vehicles(screen: InvoiceOverSummaryActivity) = AppTestSupport.texts(InvoiceViews.list(screen), R.id.tvVehicleNumber)

    @Test
    fun aPeriodTabAsksForTheSameSourceDestinationAndVehiclesAsTheFilter() {
        val screen = InvoiceViews.openOverview().get()
        val dialog = filterDialog()
        // Choices go tab by tab: filterTab clicks the tab and runs the looper for a second so the
        // tab's list is in place before pick looks for a row by its name.
        filterTab(dialog, R.id.rbCompany)
        pick(dialog, "Sahyadri Cement")
        filterTab(dialog, R.id.rbTransporter)
        pick(dialog, "Deccan Roadways")
        filterTab(dialog, R.id.rbSource)
        pick(dialog, "Chakan Cement Plant")
        InvoiceViews.apply(dialog)

        // DateUtility.getSelectedTabDate gives the start and end of the period behind the same tab
        // index, so the direct query below covers exactly the span the screen asks for.
        InvoiceViews.selectTab(screen, 3)
        val month = DateUtility.getSelectedTabDate(3)
        // The expected answer comes straight from the server with the ids the applied filter
        // should send; if the screen sent other vehicles, places or period bounds, the two lists
        // would differ.
        val truth = JobViews.ask(server, "getLogytrakInvoiceData", "company_id" to "1", "transporter_id" to "1",
            "vehicle_id" to "1,2", "source_id" to "1", "destination_id" to "0", "invoice_id" to 0,
            "from_date_time" to month.first.timeInMillis, "to_date_time" to month.second.timeInMillis)
            .getAsJsonArray("data").map { it.asJsonObject["invoice_number"].asString }
        // Guards against a pass where the server and the list are both empty.
        assertTrue(truth.isNotEmpty())
        // invoices waits until the page holds as many rows as the server returned; both sides are
        // sorted because only the set of invoices is compared.
        assertEquals(truth.sorted(), invoices(screen) { it.size == truth.size }.sorted())
    }

    @Test
    fun sortingByVehicleSearchAndRefilteringNarrowTheList() {
        val screen = InvoiceViews.openOverview().get()
        InvoiceViews.apply(filterDialog())
        // The range spans from 2 × 24 × 60 = 2880 minutes back to 1440 minutes ahead, picked in
        // the date and time dialog that opens for this tab.
        InvoiceViews.selectTab(screen, 4)
        pickDates(at(-2 * 24 * 60), at(24 * 60))
        assertEquals(listOf("INV-1003", "INV-1004", "INV-1007", "INV-2003", "INV-2004"), invoices(screen) { it.size == 5 }.sorted())

        menu(screen, R.id.menu_more)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.panelMoreFilter).visibility)
        screen.findViewById<View>(R.id.tvMaxToMin).performClick()
        // The condition never holds, so this only runs the looper for one second and lets the sort
        // take effect.
        AppTestSupport.idleUntil(1) { false }
        // Descending by vehicle number, and two of the invoices share a vehicle, so that number
        // appears twice; choosing an option also hides the panel.
        assertEquals(listOf("MH15EF3002", "MH15EF3001", "MH14CD2001", "MH12AB1001", "MH12AB1001"), vehicles(screen))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.panelMoreFilter).visibility)
        menu(screen, R.id.menu_more)
        screen.findViewById<View>(R.id.tvMinToMax).performClick()
        AppTestSupport.idleUntil(1) { false }
        assertEquals(listOf("MH12AB1001", "MH12AB1001", "MH14CD2001", "MH15EF3001", "MH15EF3002"), vehicles(screen))

        val search = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        // The query is lowercase yet still keeps two of the five rows; clearing it below must
        // bring all five back.
        search.setQuery("ab10", false)
        assertEquals(listOf("INV-1003", "INV-1004"), invoices(screen) { it.size == 2 }.sorted())
        search.setQuery("", false)
        invoices(screen) { it.size == 5 }

        // A second filtering from the menu, with another company, narrows the same period down to
        // that company's two invoices.
        menu(screen, R.id.menu_filter)
        val dialog = filterDialog()
        filterTab(dialog, R.id.rbCompany)
        pick(dialog, "Godavari Agro Foods")
        InvoiceViews.apply(dialog)
        assertEquals(listOf("INV-2003", "INV-2004"), invoices(screen) { it.size == 2 }.sorted())
    }

    @Test
    fun leavingTheFirstFilterClosesTheScreenAndAReopenedOneStartsOnItsCompanies() {
        val main = AppTestSupport.login()
        AppTestSupport.openTile(main, R.id.navigation_settings, main.getString(R.string.invoice))
        val first = AppTestSupport.follow(main, InvoiceOverSummaryActivity::class.java)
        val dialog = filterDialog()
        filterTab(dialog, R.id.rbDestination)
        // The first image button in the filter toolbar is its navigation button; leaving the very
        // first filter dialog this way finishes the whole screen.
        JobViews.all(dialog.findViewById<Toolbar>(R.id.filterToolbar), android.widget.ImageButton::class.java).first().performClick()
        assertTrue(first.isFinishing)

        // Opened again, its company list takes a tap as a company.
        AppTestSupport.openTile(main, R.id.navigation_settings, main.getString(R.string.invoice))
        val second = AppTestSupport.follow(main, InvoiceOverSummaryActivity::class.java)
        val reopened = filterDialog()
        // No tab is clicked first, so the pick lands on the list the dialog opens with, which must
        // be the companies.
        pick(reopened, "Sahyadri Cement")
        // After a company is picked, the transporter tab offers "All" and two transporters.
        assertEquals(listOf("All", "Deccan Roadways", "Konkan Carriers"), filterTab(reopened, R.id.rbTransporter))
        InvoiceViews.apply(reopened)
        menu(second, R.id.menu_filter)
        val again = filterDialog()
        // A filter dialog opened later from the menu only closes when cancelled; unlike the first
        // one, it leaves the screen running.
        again.cancel()
        AppTestSupport.idleUntil(1) { false }
        assertFalse(again.isShowing)
        assertFalse(second.isFinishing)
    }

    @Test
    fun theCompanyTabKeepsEveryCompanyWhenChosenAgain() {
        val screen = InvoiceViews.openOverview().get()
        val companies = listOf("All", "Godavari Agro Foods", "Sahyadri Cement")
        val dialog = filterDialog()
        // Switching to another tab and back three times must never shrink the company list below
        // its three entries.
        repeat(3) {
            filterTab(dialog, R.id.rbSource)
            assertEquals(companies, filterTab(dialog, R.id.rbCompany))
        }
        InvoiceViews.apply(dialog)
        menu(screen, R.id.menu_filter)
        assertEquals(companies, filterTab(filterDialog(), R.id.rbCompany))
        // filterDialog finds the same dialog that is still shown, so the tab switch and the check
        // below act on one instance.
        filterTab(filterDialog(), R.id.rbDestination)
        assertEquals(companies, filterTab(filterDialog(), R.id.rbCompany))
    }

    @Test
    fun offlineTheOpeningAndTheApplyTellOfNoInternetAndLeaveNoLoader() {
        val main = AppTestSupport.login()
        // With no active network, the screen's first load cannot go out, and a no-internet alert
        // appears instead.
        shadowOf(AppTestSupport.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        AppTestSupport.openTile(main, R.id.navigation_settings, main.getString(R.string.invoice))
        val screen = AppTestSupport.follow(main, InvoiceOverSummaryActivity::class.java)
        // True while any progress dialog is still on screen; the offline path must never leave one
        // behind.
        val loading = { ShadowDialog.getShownDialogs().any { it is ProgressViewDialog && it.isShowing } }
        val alert = InvoiceViews.dialogWith(android.R.id.message, 3) as AlertDialog
        assertEquals(screen.getString(R.string.no_internet), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(loading())
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        // Nothing loaded: the filter offers no company, and its tabs and apply still work.
        menu(screen, R.id.menu_filter)
        val dialog = filterDialog()
        filterTab(dialog, R.id.rbTransporter)
        // Nothing was loaded, so the company tab is empty, yet switching tabs still works without
        // failing.
        assertEquals(emptyList<String>(), filterTab(dialog, R.id.rbCompany))
        InvoiceViews.apply(dialog)
        // Applying offline brings back the same alert instance, with no new dialog.
        assertTrue(InvoiceViews.dialogWith(android.R.id.message, 3) === alert)
        assertFalse(loading())
    }

    @Test
    fun withoutSingleSelectionARowBoundAgainShowsItsOwnCheck() {
        val adapter = InvoiceFilterAdapter()
        // With multiple selection, one view holder is rebound between two positions, as a recycled
        // row would be; a check made on one position must not leak into the other.
        adapter.setSingleSelection(false)
        adapter.addItems(arrayListOf(FilterItems("Deccan Roadways", 1), FilterItems("Konkan Carriers", 2)))
        val list = RecyclerView(ContextThemeWrapper(AppTestSupport.app, R.style.AppTheme)).apply { layoutManager = LinearLayoutManager(context) }
        val row = adapter.onCreateViewHolder(list, 0)
        val box = row.itemView.findViewById<CheckBox>(R.id.ch_main)
        // Records whatever check state this position shows before any click, to compare after the
        // holder comes back to it.
        adapter.onBindViewHolder(row, 2)
        val konkan = box.isChecked
        adapter.onBindViewHolder(row, 1)
        box.performClick()
        val deccan = box.isChecked
        adapter.onBindViewHolder(row, 2)
        assertEquals(konkan, box.isChecked)
        adapter.onBindViewHolder(row, 1)
        assertEquals(deccan, box.isChecked)
    }
}
