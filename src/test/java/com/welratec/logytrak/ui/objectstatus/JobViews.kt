package com.welratec.logytrak.ui.objectstatus

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** View helpers shared by the object status and invoice job tests. */
object JobViews {
    /** Lays the window out again, then draws it into target/screens. */
    fun shot(root: View, name: String) {
        root.requestLayout()
        idleUntil(1) { false }
        AppTestSupport.screenshot(root, name)
    }

    /** Draws the whole content of a scrolling page (its first child), below the fold too. */
    fun shotPage(scroll: View, name: String) {
        idleUntil(1) { false }
        AppTestSupport.screenshot((scroll as ViewGroup).getChildAt(0), name)
    }

    /** Texts of the rows once the list shows [count] rows (or the time runs out). */
    fun textsWhen(list: RecyclerView, id: Int, done: (List<String>) -> Boolean): List<String> {
        idleUntil(10) { done(AppTestSupport.texts(list, id)) }
        return AppTestSupport.texts(list, id)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Waits for a shown dialog of this type. */
    fun <T : Dialog> shownDialog(type: Class<T>, seconds: Int = 10): T {
        idleUntil(seconds) { latestDialog()?.let { type.isInstance(it) && it.isShowing } == true }
        val d = latestDialog()
        if (d == null || !type.isInstance(d) || !d.isShowing) throw AssertionError("no ${type.simpleName} shown; latest $d; toast ${AppTestSupport.toast()}")
        return type.cast(d)!!
    }

    fun clickMenu(toolbar: Toolbar, id: Int) {
        if (!toolbar.menu.performIdentifierAction(id, 0)) { /* listeners may return false */ }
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
        val r = AppTestSupport.row(list) { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
            ?: throw AssertionError("no row $name in ${AppTestSupport.texts(list, R.id.tv_name)}")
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
