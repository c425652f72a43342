/*
 * Checks the rules the invoice detail screen enforces. These cover which fields or page order a
 * save or page change needs, which typed characters are kept, what survives a recreation, and how
 * a refusal from the server is shown. Private helpers open a new invoice from the list, fill the
 * information page, move to the trip page and read a stored invoice straight from the server. The
 * stoppage test reuses the edit helpers of InvoiceEditJobsTest. Assertions are mostly toasts that
 * must appear, the page that must still be in front, or the values the server stored after a save.
 */
package com.welratec.logytrak.ui.invoice

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.invoice.InvoiceEditJobsTest.Companion.edit
import com.welratec.logytrak.ui.invoice.InvoiceEditJobsTest.Companion.openStoppage
import com.welratec.logytrak.ui.invoice.InvoiceEditJobsTest.Companion.overviewReachingAhead
import com.welratec.logytrak.ui.invoice.InvoiceEditJobsTest.Companion.stoppages
import com.welratec.logytrak.ui.invoice.InvoiceViews.at
import com.welratec.logytrak.ui.invoice.InvoiceViews.back
import com.welratec.logytrak.ui.invoice.InvoiceViews.choose
import com.welratec.logytrak.ui.invoice.InvoiceViews.detailPage
import com.welratec.logytrak.ui.invoice.InvoiceViews.field
import com.welratec.logytrak.ui.invoice.InvoiceViews.menu
import com.welratec.logytrak.ui.invoice.InvoiceViews.pageView
import com.welratec.logytrak.ui.invoice.InvoiceViews.pickDates
import com.welratec.logytrak.ui.invoice.InvoiceViews.tapValue
import com.welratec.logytrak.ui.invoice.InvoiceViews.type
import com.welratec.logytrak.ui.invoice.detail.InvoiceDetailActivity
import com.welratec.logytrak.ui.invoice.detail.InvoiceInformationFragment
import com.welratec.logytrak.ui.invoice.detail.InvoiceTripInformationFragment
import com.welratec.logytrak.ui.objectstatus.JobViews
import com.welratec.report.detail.componentes.ReportDetailRadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The checks of the invoice pages (jobs 31–33), their dialogs and the save's error path. */
class InvoiceDetailRulesTest : ServerTest() {

    /**
     * Unlike job 31, the list's controller is not paused and stopped here; only the detail screen
     * is driven afterwards.
     */
    private fun newInvoice(): InvoiceDetailActivity {
        val overview = InvoiceViews.openOverview()
        InvoiceViews.apply(InvoiceViews.filterDialog())
        menu(overview.get(), R.id.menu_add)
        return AppTestSupport.follow(overview.get(), InvoiceDetailActivity::class.java)
    }

    /**
     * Fills only the invoice number and the dispatch time, which are the fields that the save and
     * the move to the trip page are shown to ask for first.
     */
    private fun fillInformation(detail: InvoiceDetailActivity, number: String, dispatchIn: Long) {
        val page = pageView(detail)
        type(page, R.id.rdEtInvoiceNumber, number)
        tapValue(page, R.id.rdTvDispatchTime)
        pickDates(at(dispatchIn))
    }

    /**
     * The page view is read again after the click because the trip page brings its own view; the
     * assertion fails at once if the move was refused.
     */
    private fun toTrip(detail: InvoiceDetailActivity): View {
        pageView(detail).findViewById<View>(R.id.viewTripInformation).performClick()
        assertTrue(detailPage(detail) is InvoiceTripInformationFragment)
        return pageView(detail)
    }

    /**
     * Queries the server directly rather than through the screen, with every id filter "0" and
     * invoice_id 0, over the window given by at(-60) and at(24 * 60). It returns the first invoice
     * whose number matches, or null when none does.
     */
    private fun saved(number: String) = JobViews.ask(server, "getLogytrakInvoiceData", "company_id" to "0",
        "transporter_id" to "0", "vehicle_id" to "0", "source_id" to "0", "destination_id" to "0", "invoice_id" to 0,
        "from_date_time" to at(-60).timeInMillis, "to_date_time" to at(24 * 60).timeInMillis)
        .getAsJsonArray("data").map { it.asJsonObject }.firstOrNull { it["invoice_number"].asString == number }

    @Test
    fun saveKeepsWhatWasTypedOnTheInformationPageAfterTheTripPage() {
        val detail = newInvoice()
        fillInformation(detail, "INV-3001", 3 * 60)
        type(pageView(detail), R.id.rdEtQuantity, "10")
        val trip = toTrip(detail)
        tapValue(trip, R.id.rdTvExpectedDelivery)
        pickDates(at(13 * 60))
        back(detail)
        // The number is changed after the trip page was visited, so the save must send the latest
        // entry, INV-3002, rather than the first.
        type(pageView(detail), R.id.rdEtInvoiceNumber, "INV-3002")
        type(pageView(detail), R.id.rdEtQuantity, "15")
        val toasts = ShadowToast.shownToastCount()
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice saved successfully")
        // Told once, though the page was built again on the way back.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        val stored = saved("INV-3002")!!
        assertEquals(15, stored["quantity"].asInt)
        // A null lookup shows that the first number typed was never stored as an invoice of its
        // own.
        assertEquals(null, saved("INV-3001"))
    }

    @Test
    fun aRecreatedScreenKeepsWhatWasEntered() {
        val overview = InvoiceViews.openOverview()
        InvoiceViews.apply(InvoiceViews.filterDialog())
        menu(overview.get(), R.id.menu_add)
        // start, not follow, is used because it returns the controller that recreate needs below.
        val screen = AppTestSupport.start(overview.get(), InvoiceDetailActivity::class.java)
        fillInformation(screen.get(), "INV-3001", 3 * 60)
        toTrip(screen.get())
        // The recreation happens while the trip page is in front, so the information page must
        // come back with its entries when back returns to it.
        screen.recreate()
        back(screen.get())
        assertEquals("INV-3001", field(pageView(screen.get()), R.id.rdEtInvoiceNumber))
    }

    @Test
    fun theInformationPageWantsADispatchAheadAndTheTripBeforeTheStoppages() {
        val detail = newInvoice()
        val page = pageView(detail)
        type(page, R.id.rdEtInvoiceNumber, "INV-3001")
        menu(detail, R.id.menu_save)
        // With only the number filled in, the save asks for the dispatch time.
        AppTestSupport.expectToast("Please select dispatch time")

        tapValue(page, R.id.rdTvDispatchTime)
        pickDates(at(0))
        page.findViewById<View>(R.id.viewTripInformation).performClick()
        // A dispatch passed as at(0) is refused as not later than now, and the information page
        // stays in front.
        AppTestSupport.expectToast("Dispatch time must be later than the current time")
        assertTrue(detailPage(detail) is InvoiceInformationFragment)

        tapValue(page, R.id.rdTvDispatchTime)
        pickDates(at(2 * 60))
        page.findViewById<View>(R.id.viewAuthorizeStoppage).performClick()
        // Even with a valid dispatch, moving to the stoppages is refused until a source is picked;
        // source is a trip page field.
        AppTestSupport.expectToast("Please select source")
        assertTrue(detailPage(detail) is InvoiceInformationFragment)
    }

    @Test
    fun theTripPageWantsDeliveryAfterDispatchAndLastMileHoursWithinTheTrip() {
        val detail = newInvoice()
        fillInformation(detail, "INV-3001", 3 * 60)
        val trip = toTrip(detail)
        tapValue(trip, R.id.rdTvExpectedDelivery)
        pickDates(at(60))
        back(detail)
        // The dispatch was passed as at(3 * 60) and the delivery as at(60), so leaving the trip
        // page is refused.
        AppTestSupport.expectToast("Expected delivery must be later than dispatch time")

        tapValue(trip, R.id.rdTvExpectedDelivery)
        // 13 * 60 + 1 is 781, against the dispatch argument of 180, and for this trip the screen
        // suggests 2 last-mile hours.
        pickDates(at(13 * 60 + 1))
        assertEquals("2", field(trip, R.id.rdEtLastMileDeliveryTime))
        type(trip, R.id.rdEtLastMileDeliveryTime, "0")
        back(detail)
        AppTestSupport.expectToast("Last mile delivery hour must be between 1 and 10")
        type(trip, R.id.rdEtLastMileDeliveryTime, "10")
        // Counting toasts shows that the refusal of 10 is a new toast, not the earlier one for 0
        // still read as the latest.
        val toasts = ShadowToast.shownToastCount()
        back(detail)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("Last mile delivery hour must be between 1 and 10", AppTestSupport.toast())
        assertTrue(detailPage(detail) is InvoiceTripInformationFragment)

        // The first option of the same source and destination control hides the destination field;
        // 9 hours are then accepted and back leaves the page.
        trip.findViewById<ReportDetailRadioButton>(R.id.rdRbSameSourceAndDestination).getRadioButton(0).performClick()
        assertEquals(View.GONE, trip.findViewById<View>(R.id.rdTvDestination).visibility)
        type(trip, R.id.rdEtLastMileDeliveryTime, "9")
        back(detail)
        assertTrue(detailPage(detail) is InvoiceInformationFragment)
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice saved successfully")
        val stored = saved("INV-3001")!!
        // The stored invoice carries the accepted hours and the same-point flag set by the radio
        // choice.
        assertEquals(9, stored["last_hour_delivery_notification_hour"].asInt)
        assertTrue(stored["trip_start_and_end_point_same"].asBoolean)
    }

    @Test
    fun aCompanyWithoutLastMileHoursLeavesTheTripPageOfAShortTrip() {
        val detail = newInvoice()
        tapValue(pageView(detail), R.id.rdTvCompany)
        choose("Godavari Agro Foods")
        fillInformation(detail, "INV-3001", 3 * 60)
        val trip = toTrip(detail)
        tapValue(trip, R.id.rdTvExpectedDelivery)
        pickDates(at(5 * 60))
        // For this company and a delivery argument of 300 against a dispatch of 180, the last-mile
        // field is hidden, and back leaves the trip page without asking for it.
        assertEquals(View.GONE, trip.findViewById<View>(R.id.rdEtLastMileDeliveryTime).visibility)
        back(detail)
        assertTrue(detailPage(detail) is InvoiceInformationFragment)
    }

    @Test
    fun aStoppageOutsideDispatchAndDeliveryIsRefusedDeletingTheLastKeepsTheOthersAndNoHaltIsNeeded() {
        val overview = overviewReachingAhead()
        val detail = edit(overview, "INV-1007")
        pageView(detail).findViewById<View>(R.id.viewAuthorizeStoppage).performClick()
        // The stoppage list as it was on entry, kept to compare with after the delete.
        val seeded = stoppages(detail)
        menu(detail, R.id.menu_add)
        val page = pageView(detail)
        tapValue(page, R.id.rdTvExpectedArrivalTime)
        // at(60) lies before the invoice's dispatch and at(6 * 60) after its expected delivery;
        // only at(4 * 60) lies between them and is accepted.
        pickDates(at(60))
        back(detail)
        AppTestSupport.expectToast("Expected arrival time must be later than dispatch time")
        tapValue(page, R.id.rdTvExpectedArrivalTime)
        pickDates(at(6 * 60))
        back(detail)
        AppTestSupport.expectToast("Expected arrival time must be between dispatch time and expected delivery time")
        tapValue(page, R.id.rdTvExpectedArrivalTime)
        pickDates(at(4 * 60))
        back(detail)
        assertEquals(2, stoppages(detail).size)

        openStoppage(detail, 1)
        menu(detail, R.id.menu_delete)
        // Deleting the added second row brings back the list seen on entry, so the seeded stoppage
        // is untouched.
        assertEquals(seeded, stoppages(detail))

        // A stoppage without a halt duration is saved too.
        menu(detail, R.id.menu_add)
        tapValue(pageView(detail), R.id.rdTvExpectedArrivalTime)
        pickDates(at(4 * 60))
        back(detail)
        // The first back leaves the stoppage detail for the stoppage list, and this second back
        // leaves the list before the save.
        back(detail)
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice saved successfully")
    }

    @Test
    fun backOnTheInformationPageAsksBeforeDiscarding() {
        val detail = newInvoice()
        back(detail)
        val ask = InvoiceViews.dialogWith(android.R.id.message) as AlertDialog
        assertEquals("Are you sure you want to discard the changes?", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        JobViews.shot(ask.window!!.decorView, "invoice-discard")
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // A condition that never holds keeps the looper idling until the limit, so the dialog's
        // dismissal has run before it is checked.
        AppTestSupport.idleUntil(1) { false }
        assertFalse(ask.isShowing)
        assertFalse(detail.isFinishing)
        back(detail)
        (InvoiceViews.dialogWith(android.R.id.message) as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button must finish the screen within the limit of 2.
        assertTrue(AppTestSupport.idleUntil(2) { detail.isFinishing })
    }

    @Test
    fun theUnitTakesLettersDigitsSpacesDotsAndSlashesOnly() {
        val detail = newInvoice()
        type(pageView(detail), R.id.rdEtUnit, "kg/l 2.5#%")
        // The # and % are dropped; the letters, digits, space, dot and slash stay.
        assertEquals("kg/l 2.5", field(pageView(detail), R.id.rdEtUnit))
    }

    @Test
    fun aRestrictedCharacterIsDroppedFromTypedTextAndTheRestKept() {
        val detail = newInvoice()
        type(pageView(detail), R.id.rdEtInvoiceNumber, "R&D-3001")
        // Only the ampersand is removed, and the characters on both sides keep their order.
        assertEquals("RD-3001", field(pageView(detail), R.id.rdEtInvoiceNumber))
    }

    @Test
    fun aNumberTheServerRefusesIsToldAndTheFormStays() {
        val detail = newInvoice()
        // INV-1001 already exists on the server, so the refusal comes from the save request, after
        // the local checks pass.
        fillInformation(detail, "INV-1001", 3 * 60)
        toTrip(detail)
        back(detail)
        menu(detail, R.id.menu_save)
        AppTestSupport.expectToast("Invoice number INV-1001 already exists")
        // The screen stays open with its form, so the number can be changed and the invoice saved
        // again.
        assertFalse(detail.isFinishing)
    }
}
