package com.welratec.logytrak.ui.setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** View helpers of the settings and parking job tests. */
object SettingViews {
    /** Opens the settings grid of MainActivity, taps the tile with this title, returns the screen it opens. */
    fun openSetting(main: MainActivity, title: String): SettingActivity = openSettingController(main, title).get()

    /** The same, with the screen's lifecycle in the test's hands (to stop it as Android would). */
    fun openSettingController(main: MainActivity, title: String): ActivityController<SettingActivity> {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_settings
        val grid = main.findViewById<RecyclerView>(R.id.rvDrawer)
        val tile = row(grid) { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }
            ?: throw AssertionError("no tile $title")
        tile.performClick()
        var next: Intent? = null
        idleUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(SettingActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(SettingActivity::class.java, next).setup()
    }

    /** All rows of a list, laid out at full height (the screen lays the list out again afterwards). */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        list.requestLayout()
        return rows
    }

    /** Lets the screen settle (layout, animations), then draws it to target/screens/<name>.png. */
    fun look(activity: android.app.Activity, name: String) {
        idleUntil(1) { false }
        // Check marks and switches show their end state (Robolectric's window runs no drawable animations).
        activity.window.decorView.jumpDrawablesToCurrentState()
        AppTestSupport.screenshot(activity, name)
    }

    fun row(list: RecyclerView, seconds: Int = 5, match: (View) -> Boolean): View? {
        idleUntil(seconds) { rows(list).any(match) }
        return rows(list).firstOrNull(match)
    }

    fun texts(list: RecyclerView, id: Int): List<String> =
        rows(list).map { it.findViewById<TextView>(id).text.toString() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits until a toast with this text shows; fails with the toast that shows instead. */
    fun assertToast(text: String, seconds: Int = 10) {
        idleUntil(seconds) { toast() == text }
        assertEquals(text, toast())
    }
}
