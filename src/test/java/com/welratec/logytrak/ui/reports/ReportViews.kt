package com.welratec.logytrak.ui.reports

import android.app.Activity
import android.app.Dialog
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.frames
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.ui.main.MainActivity
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/** How the report tests reach the screens, act on their views and read what they show. */
object ReportViews {
    /** The seed users' time zone: the app's periods are days of this zone. */
    val zone: ZoneId = ZoneId.of("Asia/Kolkata")

    /** Seconds to wait for an answer: the machine may be busy. */
    const val WAIT = 30

    /** Opens the reports grid from the bottom navigation and taps the tile with this title. */
    fun <T : Activity> openReport(main: MainActivity, title: String, type: Class<T>): ActivityController<T> {
        AppTestSupport.openTile(main, R.id.navigation_reports, title)
        return AppTestSupport.start(main, type, WAIT)
    }

    /** Starts the screen that [from] started: [from] pauses, the new screen runs, [from] stops. */
    fun <T : Activity> forward(from: ActivityController<*>, type: Class<T>): ActivityController<T> {
        from.pause()
        val next = AppTestSupport.start(from.get(), type, WAIT)
        from.stop()
        frames()
        return next
    }

    /** The back key on [top]: it closes and [below] comes back to the front. */
    fun back(top: ActivityController<*>, below: ActivityController<*>) {
        top.get().onBackPressed()
        top.pause()
        below.restart().resume()
        top.stop().destroy()
        frames()
    }

    /** Taps a period tab (0 today … 4 custom) as a user does. */
    fun tapTab(root: View, position: Int) {
        root.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.view.performClick()
        frames()
    }

    /** The list of the period page that the pager shows. */
    fun pageList(root: View, pagerId: Int, listId: Int): RecyclerView {
        val pager = root.findViewById<ViewPager>(pagerId)
        val page = (pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment
        return page.requireView().findViewById(listId)
    }

    /** The row at [position], scrolled into view as a user scrolls to it. */
    fun rowAt(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        frames()
        return list.findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("row $position is not shown")
    }

    /** Reads every row of a list, top to bottom, scrolling to each in turn. */
    fun <R> readRows(list: RecyclerView, read: (View) -> R): List<R> {
        frames()
        return (0 until (list.adapter?.itemCount ?: 0)).map { read(rowAt(list, it)) }
    }

    fun texts(list: RecyclerView, id: Int): List<String> = readRows(list) { text(it, id) }

    /** The row that shows [value] in its view [id], scrolled into view. */
    fun rowWith(list: RecyclerView, id: Int, value: String): View {
        val position = texts(list, id).indexOf(value)
        if (position < 0) throw AssertionError("no row shows $value: ${texts(list, id)}")
        return rowAt(list, position)
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun shown(view: View, id: Int): Boolean = view.findViewById<View>(id).visibility == View.VISIBLE

    /** Runs the looper until the list shows [count] rows, or fails. */
    fun awaitRows(list: () -> RecyclerView, count: Int): RecyclerView {
        var seen = -1
        AppTestSupport.idleUntil(WAIT) { frames(); seen = list().adapter?.itemCount ?: 0; seen == count }
        if (seen != count) throw AssertionError("expected $count rows, the list shows $seen")
        return list()
    }

    /** Runs the looper until the loading dialog that each request shows has gone again. */
    fun awaitAnswer() {
        frames()
        val loading = ShadowDialog.getLatestDialog() ?: throw AssertionError("no request was shown")
        if (!AppTestSupport.idleUntil(WAIT) { !loading.isShowing }) throw AssertionError("no answer came")
        frames()
    }

    /** Types into the search field of the screen's tool bar. */
    fun search(toolbar: Toolbar, text: String) {
        frames()
        (toolbar.menu.findItem(R.id.menu_search).actionView as SearchView).setQuery(text, false)
        frames()
    }

    /** Opens the sorting panel from the tool bar's overflow item and picks one order. */
    fun sort(toolbar: Toolbar, panelRoot: View, orderId: Int, screenshot: String? = null) {
        frames()
        toolbar.menu.performIdentifierAction(R.id.menu_more, 0)
        frames()
        if (panelRoot.findViewById<View>(R.id.panelMoreFilter).visibility != View.VISIBLE) throw AssertionError("the sorting panel did not open")
        screenshot?.let { AppTestSupport.screenshot(panelRoot.rootView, it) }
        panelRoot.findViewById<View>(orderId).performClick()
        frames()
    }

    /** The two-date picker that the custom tab opened. */
    fun picker(): Dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && views<DatePicker>(it.window!!.decorView).isNotEmpty() }
        ?: throw AssertionError("no date picker is open")

    /** Sets From and To in the open picker, each on its own tab, then taps Apply. */
    fun pickRange(from: LocalDateTime, to: LocalDateTime) {
        val root = picker().window!!.decorView
        val app = AppTestSupport.app
        fun button(text: String) = views<Button>(root).first { it.text.toString() == text }
        val date = views<DatePicker>(root).single()
        val time = views<TimePicker>(root).single()
        fun set(t: LocalDateTime) {
            date.updateDate(t.year, t.monthValue - 1, t.dayOfMonth)
            time.hour = t.hour
            time.minute = t.minute
        }
        button(app.getString(R.string.from)).performClick()
        set(from)
        button(app.getString(R.string.to)).performClick()
        set(to)
        button(app.getString(R.string.apply)).performClick()
        frames()
    }

    inline fun <reified T : View> views(root: View): List<T> = allViews(root).filterIsInstance<T>()

    fun allViews(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()

    /** A list of the app's theme that binds [adapter] to rows read from [json], as the server sends them. */
    fun <T> bind(adapter: BaseRecyclerAdapter<T>, type: Class<T>, vararg json: String): RecyclerView {
        val list = RecyclerView(ContextThemeWrapper(AppTestSupport.app, R.style.AppTheme))
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        adapter.addAll(json.map { Gson().fromJson(it, type) })
        return list
    }

    fun now(): LocalDateTime = LocalDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES)

    /** Midnight [days] days ago in the users' zone. */
    fun daysAgo(days: Long): LocalDateTime = LocalDateTime.now(zone).truncatedTo(ChronoUnit.DAYS).minusDays(days)
}

/**
 * The replacement server's seed (stubs/server/seed.json), to tell what a period holds. Its times
 * are minutes before the server started; the admin sees every vehicle.
 */
class Seed(server: StubServer) {
    private val json: JsonObject = Gson().fromJson(File("stubs/server/seed.json").readText(), JsonObject::class.java)
    private val base: Long = field(field(server, "api"), "st").let { st ->
        st.javaClass.getDeclaredField("base").apply { isAccessible = true }.getLong(st)
    }

    private fun field(of: Any, name: String): Any = of.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(of)!!

    private fun list(name: String) = json.getAsJsonArray(name).map { it.asJsonObject }

    private fun at(item: JsonObject, key: String) = base - Math.round(item.get(key).asDouble * 60_000)

    private fun today() = ZonedDateTime.now(ReportViews.zone).truncatedTo(ChronoUnit.DAYS)

    fun startOfToday(): Long = today().toInstant().toEpochMilli()

    fun startOfMonth(): Long = today().withDayOfMonth(1).toInstant().toEpochMilli()

    /** The period of a preset tab: 0 today, 1 yesterday, 2 this week (from Monday), 3 this month. */
    fun period(tab: Int): LongRange = when (tab) {
        0 -> startOfToday()..Long.MAX_VALUE
        1 -> today().minusDays(1).toInstant().toEpochMilli() until startOfToday()
        2 -> today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toInstant().toEpochMilli()..Long.MAX_VALUE
        else -> startOfMonth()..Long.MAX_VALUE
    }

    fun millis(t: LocalDateTime): Long = t.atZone(ReportViews.zone).toInstant().toEpochMilli()

    /** Violation counts by type name in a period. */
    fun violationCounts(period: LongRange): Map<String, Int> {
        val names = list("violationTypes").associate { it.get("id").asInt to it.get("name").asString }
        return list("violations").filter { at(it, "at") in period }
            .groupingBy { names.getValue(it.get("typeId").asInt) }.eachCount()
    }

    private fun vehicles() = list("vehicles").associateBy { it.get("id").asInt }

    /** The trips that start in [from, to], of the vehicles of [transporters] (all when null). */
    fun trips(from: Long, to: Long = Long.MAX_VALUE, transporters: Set<Int>? = null): List<JsonObject> {
        val vehicles = vehicles()
        return list("trips").filter { at(it, "start") in from..to }
            .filter { transporters == null || vehicles.getValue(it.get("vehicleId").asInt).get("transporterId").asInt in transporters }
    }

    /** "start → end (trip type)" routes with their trip counts, for trips starting in [from, to]. */
    fun routes(from: Long, to: Long = Long.MAX_VALUE, transporters: Set<Int>? = null): Map<String, Int> {
        val places = list("geofences").associate { it.get("id").asInt to it.get("name").asString }
        val types = mapOf(1 to "Geofence Trip", 2 to "Invoice")
        return trips(from, to, transporters)
            .groupingBy { places[it.get("fromId").asInt] + " → " + places[it.get("toId").asInt] + " (" + types[it.get("type").asInt] + ")" }
            .eachCount()
    }

    /** Vehicle number → number of trips starting in [from, to], for one transporter's vehicles. */
    fun vehicleTrips(transporter: Int, from: Long, to: Long = Long.MAX_VALUE): Map<String, Int> {
        val vehicles = vehicles().values.filter { it.get("transporterId").asInt == transporter }
        val trips = trips(from, to)
        return vehicles.associate { v -> v.get("number").asString to trips.count { it.get("vehicleId").asInt == v.get("id").asInt } }
    }
}
