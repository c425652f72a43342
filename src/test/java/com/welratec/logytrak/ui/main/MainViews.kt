package com.welratec.logytrak.ui.main

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** View helpers of the start, login, main-screen and push tests. */
object MainViews {
    val prefs: SharedPreferences
        get() = AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Whether a toast with this text showed since the last [ShadowToast.reset]. Earlier tests'
     * screens may still toast, so the latest toast alone can be another's.
     */
    fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    /** Starts the app again, as a new process does: no singletons, the stored settings kept. */
    fun relaunch(): SplashActivity {
        AppTestSupport.resetSingletons()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /** Lets the main looper run a few frames, so changed views are laid out and drawn. */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Taps a bottom navigation item, as a finger does. */
    fun tab(main: MainActivity, itemId: Int) {
        main.findViewById<View>(itemId).performClick()
        frames()
    }

    /** The tile at this place of the report/setting grid, scrolled into view. */
    private fun tile(main: MainActivity, position: Int): View {
        val grid = main.findViewById<RecyclerView>(R.id.rvDrawer)
        grid.scrollToPosition(position)
        frames()
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun title(tile: View) = tile.findViewById<TextView>(R.id.tvTitle).text.toString()

    /** The titles of the tiles the grid shows, in its order. */
    fun titles(main: MainActivity): List<String> {
        frames()
        val count = main.findViewById<RecyclerView>(R.id.rvDrawer).adapter!!.itemCount
        return (0 until count).map { title(tile(main, it)) }
    }

    fun tapTile(main: MainActivity, title: String) {
        val position = titles(main).indexOf(title)
        if (position < 0) throw AssertionError("no tile $title in ${titles(main)}")
        tile(main, position).performClick()
    }
}
