package com.welratec.logytrak.ui.objectstatus

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.main.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** View helpers shared by the object status and invoice job tests. */
object JobViews {
    /** Opens the reports (or settings) grid of MainActivity and taps the tile with this title. */
    fun openTile(main: MainActivity, tab: Int, title: String) {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
        val grid = main.findViewById<RecyclerView>(R.id.rvDrawer)
        val tile = row(grid) { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }
            ?: throw AssertionError("no tile $title in ${texts(grid, R.id.tvTitle)}")
        tile.performClick()
    }

    private val forced = HashSet<RecyclerView>()

    /** All rows of a list, laid out whole (the screen lays the list out again before a screenshot). */
    fun rows(list: RecyclerView): List<View> {
        forced.add(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Lays the lists out as the screen does, then draws the window into target/screens. */
    fun shot(root: View, name: String) {
        forced.forEach { it.requestLayout() }
        forced.clear()
        root.requestLayout()
        idleUntil(1) { false }
        AppTestSupport.screenshot(root, name)
    }

    /** Draws the whole content of a scrolling page (its first child), below the fold too. */
    fun shotPage(scroll: View, name: String) {
        idleUntil(1) { false }
        AppTestSupport.screenshot((scroll as ViewGroup).getChildAt(0), name)
    }

    fun row(list: RecyclerView, match: (View) -> Boolean): View? {
        idleUntil(5) { rows(list).any(match) }
        return rows(list).firstOrNull(match)
    }

    fun texts(list: RecyclerView, id: Int): List<String> =
        rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /** Texts of the rows once the list shows [count] rows (or the time runs out). */
    fun textsWhen(list: RecyclerView, id: Int, done: (List<String>) -> Boolean): List<String> {
        idleUntil(10) { done(texts(list, id)) }
        return texts(list, id)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Waits for a shown dialog of this type. */
    fun <T : Dialog> shownDialog(type: Class<T>, seconds: Int = 10): T {
        idleUntil(seconds) { latestDialog()?.let { type.isInstance(it) && it.isShowing } == true }
        val d = latestDialog()
        if (d == null || !type.isInstance(d) || !d.isShowing) throw AssertionError("no ${type.simpleName} shown; latest $d; toast ${ShadowToast.getTextOfLatestToast()}")
        return type.cast(d)!!
    }

    fun clickMenu(toolbar: Toolbar, id: Int) {
        if (!toolbar.menu.performIdentifierAction(id, 0)) { /* listeners may return false */ }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits until a toast with this text shows. */
    fun toastShows(text: String, seconds: Int = 5): Boolean = idleUntil(seconds) { toast() == text }

    /**
     * Fails unless a toast with this text has shown in this test, waiting up to [seconds]. (Polls of
     * screens left open by earlier tests may toast in between, so the latest toast is not enough.)
     */
    fun expectToast(text: String, seconds: Int = 5) {
        if (!idleUntil(seconds) { ShadowToast.showedToast(text) }) throw AssertionError("expected toast <$text> but the latest was <${toast()}>")
    }

    /** All views under [root] of a type, in layout order. */
    fun <T : View> all(root: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) out.add(type.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Checks or unchecks the row named [name] of a filter list (lay_filter rows). */
    fun tapFilterRow(list: RecyclerView, name: String) {
        val r = row(list) { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
            ?: throw AssertionError("no row $name in ${texts(list, R.id.tv_name)}")
        r.findViewById<View>(R.id.ch_main).performClick()
    }

    /** Asks the replacement server directly (JSON body as the app sends it), for the truth to compare with. */
    fun ask(server: StubServer, method: String, vararg pairs: Pair<String, Any>): JsonObject {
        val body = JsonObject()
        body.addProperty("user_id", 1)
        body.addProperty("project_id", 34)
        pairs.forEach { (k, v) -> if (v is Number) body.addProperty(k, v) else body.addProperty(k, v.toString()) }
        val c = URL(server.url() + "mobileservice?method=$method&ProjectId=34").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return c.inputStream.use { Gson().fromJson(it.reader(), JsonObject::class.java) }
    }
}
