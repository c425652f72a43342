package com.welratec.logytrak.ui.invoice

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under job 30: period tabs, sorting, search, re-filtering and the filter dialog's own rules. */
class InvoiceListRulesTest : ServerTest() {

    private fun vehicles(screen: InvoiceOverSummaryActivity) = AppTestSupport.texts(InvoiceViews.list(screen), R.id.tvVehicleNumber)

    @Test
    fun aPeriodTabAsksForTheSameSourceDestinationAndVehiclesAsTheFilter() {
        val screen = InvoiceViews.openOverview().get()
        val dialog = filterDialog()
        filterTab(dialog, R.id.rbCompany)
        pick(dialog, "Sahyadri Cement")
        filterTab(dialog, R.id.rbTransporter)
        pick(dialog, "Deccan Roadways")
        filterTab(dialog, R.id.rbSource)
        pick(dialog, "Chakan Cement Plant")
        InvoiceViews.apply(dialog)

        InvoiceViews.selectTab(screen, 3)
        val month = DateUtility.getSelectedTabDate(3)
        val truth = JobViews.ask(server, "getLogytrakInvoiceData", "company_id" to "1", "transporter_id" to "1",
            "vehicle_id" to "1,2", "source_id" to "1", "destination_id" to "0", "invoice_id" to 0,
            "from_date_time" to month.first.timeInMillis, "to_date_time" to month.second.timeInMillis)
            .getAsJsonArray("data").map { it.asJsonObject["invoice_number"].asString }
        assertTrue(truth.isNotEmpty())
        assertEquals(truth.sorted(), invoices(screen) { it.size == truth.size }.sorted())
    }

    @Test
    fun sortingByVehicleSearchAndRefilteringNarrowTheList() {
        val screen = InvoiceViews.openOverview().get()
        InvoiceViews.apply(filterDialog())
        InvoiceViews.selectTab(screen, 4)
        pickDates(at(-2 * 24 * 60), at(24 * 60))
        assertEquals(listOf("INV-1003", "INV-1004", "INV-1007", "INV-2003", "INV-2004"), invoices(screen) { it.size == 5 }.sorted())

        menu(screen, R.id.menu_more)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.panelMoreFilter).visibility)
        screen.findViewById<View>(R.id.tvMaxToMin).performClick()
        AppTestSupport.idleUntil(1) { false }
        assertEquals(listOf("MH15EF3002", "MH15EF3001", "MH14CD2001", "MH12AB1001", "MH12AB1001"), vehicles(screen))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.panelMoreFilter).visibility)
        menu(screen, R.id.menu_more)
        screen.findViewById<View>(R.id.tvMinToMax).performClick()
        AppTestSupport.idleUntil(1) { false }
        assertEquals(listOf("MH12AB1001", "MH12AB1001", "MH14CD2001", "MH15EF3001", "MH15EF3002"), vehicles(screen))

        val search = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        search.setQuery("ab10", false)
        assertEquals(listOf("INV-1003", "INV-1004"), invoices(screen) { it.size == 2 }.sorted())
        search.setQuery("", false)
        invoices(screen) { it.size == 5 }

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
        JobViews.all(dialog.findViewById<Toolbar>(R.id.filterToolbar), android.widget.ImageButton::class.java).first().performClick()
        assertTrue(first.isFinishing)

        // Opened again, its company list takes a tap as a company.
        AppTestSupport.openTile(main, R.id.navigation_settings, main.getString(R.string.invoice))
        val second = AppTestSupport.follow(main, InvoiceOverSummaryActivity::class.java)
        val reopened = filterDialog()
        pick(reopened, "Sahyadri Cement")
        assertEquals(listOf("All", "Deccan Roadways", "Konkan Carriers"), filterTab(reopened, R.id.rbTransporter))
        InvoiceViews.apply(reopened)
        menu(second, R.id.menu_filter)
        val again = filterDialog()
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
        repeat(3) {
            filterTab(dialog, R.id.rbSource)
            assertEquals(companies, filterTab(dialog, R.id.rbCompany))
        }
        InvoiceViews.apply(dialog)
        menu(screen, R.id.menu_filter)
        assertEquals(companies, filterTab(filterDialog(), R.id.rbCompany))
        filterTab(filterDialog(), R.id.rbDestination)
        assertEquals(companies, filterTab(filterDialog(), R.id.rbCompany))
    }
}
