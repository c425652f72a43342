/*
 * Checks job 30 on the invoice list's filter dialog: each tab offers All plus the seeded names,
 * and a transporter that no longer fits the chosen company is refused on apply. An accepted filter
 * with a custom range must then list exactly the matching invoices.
 */
package com.welratec.logytrak.ui.invoice

import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.invoice.InvoiceViews.apply
import com.welratec.logytrak.ui.invoice.InvoiceViews.at
import com.welratec.logytrak.ui.invoice.InvoiceViews.filterDialog
import com.welratec.logytrak.ui.invoice.InvoiceViews.filterTab
import com.welratec.logytrak.ui.invoice.InvoiceViews.invoices
import com.welratec.logytrak.ui.invoice.InvoiceViews.pick
import com.welratec.logytrak.ui.objectstatus.JobViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 30: the invoice list (screen right 2021), reached from the settings grid. */
class InvoiceListJobsTest : ServerTest() {

    @Test
    fun job30_theFilterWantsItsChoicesAndApplyListsTheInvoicesOfThePeriod() {
        val screen = InvoiceViews.openOverview().get()
        val dialog = filterDialog()
        JobViews.shot(dialog.window!!.decorView, "invoice-filter")
        assertEquals(listOf("All", "Godavari Agro Foods", "Sahyadri Cement"), filterTab(dialog, R.id.rbCompany))
        pick(dialog, "Sahyadri Cement")
        assertEquals(listOf("All", "Deccan Roadways", "Konkan Carriers"), filterTab(dialog, R.id.rbTransporter))
        pick(dialog, "Deccan Roadways")
        assertEquals(listOf("All", "Chakan Cement Plant", "Talegaon Yard"), filterTab(dialog, R.id.rbSource))
        assertEquals(listOf("All", "Hadapsar Depot", "Hinjewadi Site", "Wagholi Checkpost"), filterTab(dialog, R.id.rbDestination))

        // The mistake: back to every company after a transporter of one was chosen.
        filterTab(dialog, R.id.rbCompany)
        pick(dialog, "All")
        apply(dialog)
        // With the company set back to All while Deccan Roadways stays chosen, apply is refused
        // and the dialog stays open.
        AppTestSupport.expectToast("Please select transporter")
        assertTrue(dialog.isShowing)

        pick(dialog, "Sahyadri Cement")
        filterTab(dialog, R.id.rbTransporter)
        pick(dialog, "All")
        // Sahyadri Cement with transporter All is accepted, and the dialog closes.
        apply(dialog)
        assertFalse(dialog.isShowing)

        InvoiceViews.selectTab(screen, 4)
        // Tab 4 takes a custom range; its ends are passed as at(-2 * 24 * 60) and at(24 * 60),
        // that is -2880 and 1440.
        InvoiceViews.pickDates(at(-2 * 24 * 60), at(24 * 60))
        val shown = invoices(screen) { it.size >= 3 }
        JobViews.shot(screen.window.decorView, "invoice-list")
        // The numbers are sorted, so only which invoices are listed is checked, not their order.
        assertEquals(listOf("INV-1003", "INV-1004", "INV-1007"), shown.sorted())
    }
}
