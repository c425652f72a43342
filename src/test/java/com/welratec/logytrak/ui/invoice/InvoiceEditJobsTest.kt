/*
 * Drives jobs 32 and 33 on INV-1007, a seeded invoice whose dispatch still lies ahead. Its values
 * are checked, changed and saved, and its authorized stoppages are added, edited and deleted. The
 * companion's helpers open the list over a range that reaches the future invoices and open a row's
 * detail while the list is paused and stopped. They also bring the list back after a save and read
 * or open stoppage rows; InvoiceDetailRulesTest imports them too. Each save is checked by
 * reopening the invoice or by reading its row again.
 */
package com.welratec.logytrak.ui.invoice

import android.view.View
import android.widget.TextView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.invoice.InvoiceViews.at
import com.welratec.logytrak.ui.invoice.InvoiceViews.back
import com.welratec.logytrak.ui.invoice.InvoiceViews.choose
import com.welratec.logytrak.ui.invoice.InvoiceViews.field
import com.welratec.logytrak.ui.invoice.InvoiceViews.menu
import com.welratec.logytrak.ui.invoice.InvoiceViews.pageView
import com.welratec.logytrak.ui.invoice.InvoiceViews.pickDates
import com.welratec.logytrak.ui.invoice.InvoiceViews.tapValue
import com.welratec.logytrak.ui.invoice.InvoiceViews.type
import com.welratec.logytrak.ui.invoice.InvoiceViews.value
import com.welratec.logytrak.ui.invoice.detail.InvoiceDetailActivity
import com.welratec.logytrak.ui.invoice.overview.InvoiceOverSummaryActivity
import com.welratec.logytrak.ui.objectstatus.JobViews
import com.welratec.report.detail.componentes.ReportDetailEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Jobs 32 and 33: a future invoice opened from its row, its values changed, its stoppages managed. */
class InvoiceEditJobsTest : ServerTest() {

    /**
     * These helpers are shared with InvoiceDetailRulesTest and expect the list to be opened
     * through InvoiceViews.openOverview.
     */
    companion object {
        /** The invoice list over yesterday to two days ahead, where the seed's two future invoices show. */
        fun overviewReachingAhead(): ActivityController<InvoiceOverSummaryActivity> {
            val overview = InvoiceViews.openOverview()
            InvoiceViews.apply(InvoiceViews.filterDialog())
            InvoiceViews.selectTab(overview.get(), 4)
            pickDates(at(-24 * 60), at(2 * 24 * 60))
            // Both future invoices must be listed before the helper returns, so callers can tap
            // either row at once.
            InvoiceViews.invoices(overview.get()) { "INV-1007" in it && "INV-2004" in it }
            return overview
        }

        fun edit(overview: ActivityController<InvoiceOverSummaryActivity>, number: String): InvoiceDetailActivity {
            InvoiceViews.tapRow(overview.get(), number)
            // The list is paused and stopped before the detail screen is followed; backToList
            // undoes this with restart and resume.
            overview.pause().stop()
            return AppTestSupport.follow(overview.get(), InvoiceDetailActivity::class.java)
        }

        /** Back on the list after a save: the custom range asks again, and the list reloads. */
        fun backToList(overview: ActivityController<InvoiceOverSummaryActivity>) {
            overview.restart().resume()
            // These are the same two ends as in overviewReachingAhead, so the reloaded list covers
            // the same invoices.
            pickDates(at(-24 * 60), at(2 * 24 * 60))
        }

        /**
         * Each row becomes the string "type | detail", so a whole stoppage list can be compared
         * with a plain list equality.
         */
        fun stoppages(detail: InvoiceDetailActivity): List<String> =
            AppTestSupport.rows(pageView(detail).findViewById(R.id.rvInvoiceAuthorizeStoppage)).map {
                it.findViewById<TextView>(R.id.tvAuthorizeStoppageType).text.toString() + " | " +
                    it.findViewById<TextView>(R.id.tvAuthorizeStoppageDetail).text.toString()
            }

        fun openStoppage(detail: InvoiceDetailActivity, position: Int) {
            AppTestSupport.rows(pageView(detail).findViewById(R.id.rvInvoiceAuthorizeStoppage))[position].performClick()
            InvoiceViews.detailPage(detail)
        }
    }

    @Test
    fun job32_aFutureInvoiceOpensWithItsValuesAndItsChangesAreListed() {
        val overview = overviewReachingAhead()
        // This row is read before any change, so after INV-1007 is saved the untouched invoice can
        // be shown to be unchanged.
        val before2004 = InvoiceViews.rowOf(overview.get(), "INV-2004")

        // The mistake: a row already dispatched.
        InvoiceViews.tapRow(overview.get(), "INV-1004")
        // INV-1004 is already dispatched, so tapping its row is answered with this toast instead
        // of an edit.
        AppTestSupport.expectToast("This invoice can no longer be updated")

        val detail = edit(overview, "INV-1007")
        var page = pageView(detail)
        assertEquals(listOf("Sahyadri Cement", "Konkan Carriers", "MH14CD2001", "PPC Cement"),
            listOf(R.id.rdTvCompany, R.id.rdTvTransporter, R.id.rdTvVehicle, R.id.rdTvProduct).map { value(page, it) })
        assertEquals(listOf("INV-1007", "CH-1007", "18", "MT"),
            listOf(R.id.rdEtInvoiceNumber, R.id.rdEtChallanNumber, R.id.rdEtQuantity, R.id.rdEtUnit).map { field(page, it) })
        // When editing, the invoice number is shown but its input is disabled.
        assertFalse(page.findViewById<ReportDetailEditText>(R.id.rdEtInvoiceNumber).valueEditText!!.isEnabled)
        val dialogs = ShadowDialog.getShownDialogs().size
        tapValue(page, R.id.rdTvCompany)
        // Tapping the company opens no chooser, so the company is fixed on an existing invoice.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        tapValue(page, R.id.rdTvProduct)
        choose("OPC Cement 53")
        type(page, R.id.rdEtQuantity, "21")
        page.findViewById<View>(R.id.viewTripInformation).performClick()
        page = pageView(detail)
        assertEquals(listOf("Chakan Cement Plant", "Hinjewadi Site", "R-PN-01"),
            listOf(value(page, R.id.rdTvSource), value(page, R.id.rdTvDestination), field(page, R.id.rdEtRouteCode)))
        // For this invoice the trip page shows 1 last-mile hour.
        assertEquals("1", field(page, R.id.rdEtLastMileDeliveryTime))
        tapValue(page, R.id.rdTvDestination)
        choose("Wagholi Checkpost")
        back(detail)
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice saved successfully")

        backToList(overview)
        // Index 5 is the destination, the last of the row's six values; the wait lasts until the
        // reloaded list shows the change.
        InvoiceViews.invoices(overview.get()) { InvoiceViews.rowOf(overview.get(), "INV-1007")[5] == "Wagholi Checkpost" }
        assertEquals("Wagholi Checkpost", InvoiceViews.rowOf(overview.get(), "INV-1007")[5])
        assertEquals(before2004, InvoiceViews.rowOf(overview.get(), "INV-2004"))

        val again = edit(overview, "INV-1007")
        // The product and quantity changed before the trip page was visited were saved along with
        // the destination.
        assertEquals(listOf("OPC Cement 53", "21"), listOf(value(pageView(again), R.id.rdTvProduct), field(pageView(again), R.id.rdEtQuantity)))
    }

    @Test
    fun job33_stoppagesAreAddedEditedDeletedAndSavedWithTheInvoice() {
        val overview = overviewReachingAhead()
        val detail = edit(overview, "INV-1007")
        pageView(detail).findViewById<View>(R.id.viewAuthorizeStoppage).performClick()
        val seeded = stoppages(detail)
        assertEquals(1, seeded.size)
        assertTrue(seeded[0], seeded[0].startsWith("Unloading | Hadapsar Depot \u2022 ") && seeded[0].endsWith(" \u2022 00:30"))

        // Add one: type, geofence, arrival and halt.
        menu(detail, R.id.menu_add)
        var page = pageView(detail)
        // A new stoppage starts with Loading and Hadapsar Depot filled in but no arrival time,
        // which back then asks for.
        assertEquals(listOf("Loading", "Hadapsar Depot"), listOf(value(page, R.id.rdTvStoppageType), value(page, R.id.rdTvGeofence)))
        back(detail)
        AppTestSupport.expectToast("Please select expected arrival time")
        tapValue(page, R.id.rdTvStoppageType)
        assertEquals(listOf("Loading", "Unloading", "Halt"), InvoiceViews.choices())
        choose("Halt")
        tapValue(page, R.id.rdTvGeofence)
        // Only these two geofences are offered for this invoice.
        assertEquals(listOf("Hadapsar Depot", "Wagholi Checkpost"), InvoiceViews.choices())
        choose("Wagholi Checkpost")
        tapValue(page, R.id.rdTvExpectedArrivalTime)
        pickDates(at(200))
        tapValue(page, R.id.rdTvHaltDuration)
        // The halt duration is set through the same picker helper, with a calendar at hour 0 and
        // minute 45, and shown as 00:45.
        pickDates(at(0).apply { set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 45) })
        assertEquals("00:45", value(page, R.id.rdTvHaltDuration))
        JobViews.shot(detail.window.decorView, "invoice-stoppage-detail")
        back(detail)
        var list = stoppages(detail)
        assertEquals(2, list.size)
        assertTrue(list[1], list[1].startsWith("Halt | Wagholi Checkpost \u2022 ") && list[1].endsWith(" \u2022 00:45"))
        JobViews.shot(detail.window.decorView, "invoice-stoppages")

        // Edit the first: another geofence.
        openStoppage(detail, 0)
        page = pageView(detail)
        assertEquals("Unloading", value(page, R.id.rdTvStoppageType))
        tapValue(page, R.id.rdTvGeofence)
        choose("Wagholi Checkpost")
        back(detail)
        list = stoppages(detail)
        // The first row keeps its type and changes only its geofence.
        assertTrue(list[0], list[0].startsWith("Unloading | Wagholi Checkpost \u2022 "))

        // Delete the first: the second stays as it was.
        openStoppage(detail, 0)
        menu(detail, R.id.menu_delete)
        // list still holds the rows from before the delete, so list[1] is the added Halt stoppage,
        // now the only row.
        assertEquals(listOf(list[1]), stoppages(detail))

        back(detail)
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice saved successfully")
        backToList(overview)
        val again = edit(overview, "INV-1007")
        pageView(again).findViewById<View>(R.id.viewAuthorizeStoppage).performClick()
        // After saving and reopening, only the Halt stoppage remains, so the edit and the delete
        // were stored with the invoice.
        assertEquals(listOf(list[1]), stoppages(again))
    }
}
