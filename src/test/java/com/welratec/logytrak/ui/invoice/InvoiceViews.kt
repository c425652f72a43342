package com.welratec.logytrak.ui.invoice

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.invoice.overview.InvoiceOverSummaryActivity
import com.welratec.logytrak.ui.invoice.overview.InvoiceOverViewFragment
import com.welratec.logytrak.ui.objectstatus.JobViews
import androidx.fragment.app.Fragment
import com.welratec.logytrak.ui.invoice.detail.InvoiceDetailActivity
import com.welratec.report.detail.componentes.ReportDetailEditText
import com.welratec.report.detail.componentes.ReportDetailTextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Steps a user takes on the invoice screens. */
object InvoiceViews {
    const val MIN = 60_000L

    /** Log in, settings grid, the invoice tile: the overview with its first filter dialog. */
    fun openOverview(user: String = "admin", password: String = "admin123"): ActivityController<InvoiceOverSummaryActivity> {
        val main = AppTestSupport.login(user, password)
        AppTestSupport.openTile(main, R.id.navigation_settings, main.getString(R.string.invoice))
        return AppTestSupport.start(main, InvoiceOverSummaryActivity::class.java)
    }

    /** A shown dialog holding a view with this id (the invoice filter, the picker ...). */
    fun dialogWith(id: Int, seconds: Int = 10): Dialog {
        var found: Dialog? = null
        idleUntil(seconds) {
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found ?: throw AssertionError("no dialog with ${AppTestSupport.app.resources.getResourceEntryName(id)}; toast ${AppTestSupport.toast()}")
    }

    fun filterDialog(): Dialog = dialogWith(R.id.rbSource)

    /** Opens a tab of the invoice filter dialog and waits for its list. */
    fun filterTab(dialog: Dialog, tab: Int): List<String> {
        dialog.findViewById<RadioButton>(tab).performClick()
        // The transporter, source and destination lists come 200 ms later.
        idleUntil(1) { false }
        return AppTestSupport.texts(dialog.findViewById(R.id.recyclerFilter), R.id.tv_name)
    }

    fun pick(dialog: Dialog, name: String) = JobViews.tapFilterRow(dialog.findViewById(R.id.recyclerFilter), name)

    fun apply(dialog: Dialog) = JobViews.clickMenu(dialog.findViewById<Toolbar>(R.id.filterToolbar), R.id.menu_apply)

    /** The page of the overview the user sees. */
    fun page(screen: InvoiceOverSummaryActivity): InvoiceOverViewFragment {
        var f: InvoiceOverViewFragment? = null
        idleUntil(5) {
            val pager = screen.findViewById<ViewPager>(R.id.viewPager)
            f = screen.supportFragmentManager.fragments.filterIsInstance<InvoiceOverViewFragment>()
                .firstOrNull { it.isMenuVisible && it.view != null && pager.currentItem >= 0 }
            f != null
        }
        return f!!
    }

    fun list(screen: InvoiceOverSummaryActivity): RecyclerView = page(screen).requireView().findViewById(R.id.recyclerView)

    /** Invoice numbers the visible page lists, once [done] holds for them. */
    fun invoices(screen: InvoiceOverSummaryActivity, done: (List<String>) -> Boolean): List<String> {
        idleUntil(10) { done(AppTestSupport.texts(list(screen), R.id.tvInvoiceNumberr)) }
        return AppTestSupport.texts(list(screen), R.id.tvInvoiceNumberr)
    }

    /** One row's shown fields: vehicle, company, number, dispatch, source, destination. */
    fun rowOf(screen: InvoiceOverSummaryActivity, number: String): List<String> {
        val r = AppTestSupport.row(list(screen)) { it.findViewById<TextView>(R.id.tvInvoiceNumberr).text.toString() == number }
            ?: throw AssertionError("no row $number")
        return listOf(R.id.tvVehicleNumber, R.id.tvCompanyName, R.id.tvInvoiceNumberr, R.id.tvDispatchTime, R.id.tvSourceAdd, R.id.tvDestAdd)
            .map { r.findViewById<TextView>(it).text.toString() }
    }

    fun tapRow(screen: InvoiceOverSummaryActivity, number: String) {
        AppTestSupport.row(list(screen)) { it.findViewById<TextView>(R.id.tvInvoiceNumberr).text.toString() == number }!!.performClick()
    }

    fun selectTab(screen: InvoiceOverSummaryActivity, position: Int) {
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
    }

    fun at(minutesFromNow: Long): Calendar = Calendar.getInstance().apply { timeInMillis += minutesFromNow * MIN }

    private fun setPickers(d: Dialog, c: Calendar) {
        val date = JobViews.all(d.window!!.decorView, DatePicker::class.java).first()
        val time = JobViews.all(d.window!!.decorView, TimePicker::class.java).first()
        if (date.visibility == View.VISIBLE) date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        time.hour = c.get(Calendar.HOUR_OF_DAY)
        time.minute = c.get(Calendar.MINUTE)
    }

    /** Picks in the shown date/time picker: the start, and the end when given, then its done button. */
    fun pickDates(from: Calendar, to: Calendar? = null) {
        val d = pickerDialog()
        val buttons = JobViews.all(d.window!!.decorView, Button::class.java)
        setPickers(d, from)
        if (to != null) {
            buttons[1].performClick()
            setPickers(d, to)
        }
        buttons.last().performClick()
        idleUntil(1) { false }
    }

    fun pickerDialog(seconds: Int = 5): Dialog {
        var found: Dialog? = null
        idleUntil(seconds) {
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && JobViews.all(it.window!!.decorView, DatePicker::class.java).isNotEmpty() }
            found != null
        }
        return found ?: throw AssertionError("no date picker shown")
    }

    /** Taps the value of a report detail row (a picker or a list opens). */
    fun tapValue(root: View, id: Int) {
        root.findViewById<ReportDetailTextView>(id).valueTextView!!.performClick()
    }

    fun value(root: View, id: Int): String? = root.findViewById<ReportDetailTextView>(id).getValueText()

    /** Text a report detail edit row holds. */
    fun field(root: View, id: Int): String? = root.findViewById<ReportDetailEditText>(id).getValueText()

    /** Types into a report detail edit row. */
    fun type(root: View, id: Int, text: String) {
        root.findViewById<ReportDetailEditText>(id).valueEditText!!.setText(text)
    }

    /** Picks [name] in the single choice list that is open. */
    fun choose(name: String) {
        val d = dialogWith(R.id.rvData, 5)
        val r = AppTestSupport.row(d.findViewById(R.id.rvData)) { it.findViewById<TextView>(R.id.tvName).text.toString() == name }
            ?: throw AssertionError("no $name in ${AppTestSupport.texts(d.findViewById(R.id.rvData), R.id.tvName)}")
        r.performClick()
        idleUntil(1) { !d.isShowing }
    }

    /** Names the open single choice list offers. */
    fun choices(): List<String> = AppTestSupport.texts(dialogWith(R.id.rvData, 5).findViewById(R.id.rvData), R.id.tvName)

    /** The page of the invoice detail screen on show. */
    fun detailPage(detail: InvoiceDetailActivity): Fragment {
        idleUntil(2) { false }
        return detail.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.fragments.last { it.view != null }
    }

    fun pageView(detail: InvoiceDetailActivity): View = detailPage(detail).requireView()

    fun menu(activity: Activity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idleUntil(1) { false }
    }

    fun back(activity: androidx.activity.ComponentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil(1) { false }
    }
}
