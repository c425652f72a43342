/*
 * Walks job 31 from start to finish. The invoice list is opened with the filter applied and tab 4
 * given a custom date range, and its add menu then opens the detail screen on the information
 * page. A first save is refused for the missing number, both pages are filled, and back leaves the
 * trip page. The final save closes the screen, and the resumed list, asked for its range again,
 * must show the new row with the entered values.
 */
package com.welratec.logytrak.ui.invoice

import android.view.View
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.invoice.InvoiceViews.at
import com.welratec.logytrak.ui.invoice.InvoiceViews.choose
import com.welratec.logytrak.ui.invoice.InvoiceViews.menu
import com.welratec.logytrak.ui.invoice.InvoiceViews.pageView
import com.welratec.logytrak.ui.invoice.InvoiceViews.pickDates
import com.welratec.logytrak.ui.invoice.InvoiceViews.tapValue
import com.welratec.logytrak.ui.invoice.InvoiceViews.type
import com.welratec.logytrak.ui.invoice.InvoiceViews.value
import com.welratec.logytrak.ui.invoice.detail.InvoiceDetailActivity
import com.welratec.logytrak.ui.invoice.detail.InvoiceInformationFragment
import com.welratec.logytrak.ui.invoice.detail.InvoiceTripInformationFragment
import com.welratec.logytrak.ui.objectstatus.JobViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

/** Job 31: a new invoice, from the add menu of the invoice list to its row in that list. */
class InvoiceCreateJobsTest : ServerTest() {

    @Test
    fun job31_aNewInvoiceIsFilledInOnItsPagesSavedAndListed() {
        val overview = InvoiceViews.openOverview()
        val screen = overview.get()
        InvoiceViews.apply(InvoiceViews.filterDialog())
        InvoiceViews.selectTab(screen, 4)
        pickDates(at(-24 * 60), at(2 * 24 * 60))
        // Waiting for at least three rows makes sure the list has loaded before the add menu is
        // used.
        InvoiceViews.invoices(screen) { it.size >= 3 }

        menu(screen, R.id.menu_add)
        // Pausing and stopping the list's controller puts the list in the background while the
        // detail screen is in front; restart and resume below bring it back.
        overview.pause().stop()
        val detail = AppTestSupport.follow(screen, InvoiceDetailActivity::class.java)
        var page = pageView(detail)
        assertTrue(InvoiceViews.detailPage(detail) is InvoiceInformationFragment)
        assertEquals(listOf("Sahyadri Cement", "Deccan Roadways", "MH12AB1001", "OPC Cement 53"),
            listOf(R.id.rdTvCompany, R.id.rdTvTransporter, R.id.rdTvVehicle, R.id.rdTvProduct).map { value(page, it) })

        // The mistake: saving before the invoice number is in.
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Please enter invoice number")

        tapValue(page, R.id.rdTvTransporter)
        choose("Konkan Carriers")
        // Choosing another transporter changes the vehicle to MH14CD2001 without the vehicle being
        // picked.
        assertEquals("MH14CD2001", value(page, R.id.rdTvVehicle))
        tapValue(page, R.id.rdTvProduct)
        choose("PPC Cement")
        type(page, R.id.rdEtInvoiceNumber, "INV-3001")
        type(page, R.id.rdEtChallanNumber, "CH-3001")
        type(page, R.id.rdEtQuantity, "12")
        type(page, R.id.rdEtUnit, "MT")
        val dispatch = at(3 * 60)
        tapValue(page, R.id.rdTvDispatchTime)
        pickDates(dispatch)
        // The expected text uses the same dd-MM-yyyy HH:mm pattern as the field, so the check does
        // not depend on the day the test runs.
        val shownTime = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(dispatch.time)
        assertEquals(shownTime, value(page, R.id.rdTvDispatchTime))
        JobViews.shotPage(page, "invoice-information")

        page.findViewById<View>(R.id.viewTripInformation).performClick()
        // The page view is looked up again because the trip page has a view of its own.
        page = pageView(detail)
        assertTrue(InvoiceViews.detailPage(detail) is InvoiceTripInformationFragment)
        assertEquals(listOf("Chakan Cement Plant", "PL100", "PN01", "Hinjewadi Site"),
            listOf(R.id.rdTvSource, R.id.rdTvSourceSap, R.id.rdTvSourceAreaCode, R.id.rdTvDestination).map { value(page, it) })
        tapValue(page, R.id.rdTvDestination)
        choose("Hadapsar Depot")
        tapValue(page, R.id.rdTvExpectedDelivery)
        pickDates(at(11 * 60))
        // The screen fills in 2 last-mile hours by itself once the expected delivery is set.
        assertEquals("2", InvoiceViews.field(page, R.id.rdEtLastMileDeliveryTime))
        type(page, R.id.rdEtRouteCode, "R-PN-09")
        JobViews.shotPage(page, "invoice-trip")
        InvoiceViews.back(detail)
        assertTrue(InvoiceViews.detailPage(detail) is InvoiceInformationFragment)

        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice saved successfully")
        assertTrue(detail.isFinishing)

        overview.restart().resume()
        // After a resume, the custom range is asked for again, so the same two ends are picked as
        // before.
        pickDates(at(-24 * 60), at(2 * 24 * 60))
        InvoiceViews.invoices(screen) { "INV-3001" in it }
        // The row's columns are, in order: vehicle, company, invoice number, dispatch time as
        // formatted above, source and destination. The destination is the one chosen on the trip
        // page, not the default.
        assertEquals(listOf("MH14CD2001", "Sahyadri Cement", "INV-3001", shownTime, "Chakan Cement Plant", "Hadapsar Depot"),
            InvoiceViews.rowOf(screen, "INV-3001"))
    }
}
