package com.welratec.logytrak.ui.setting

import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.main.MainActivity
import org.robolectric.android.controller.ActivityController

/** View helpers of the settings and parking job tests. */
object SettingViews {
    /** Opens the settings grid of MainActivity, taps the tile with this title, returns the screen it opens. */
    fun openSetting(main: MainActivity, title: String): SettingActivity = openSettingController(main, title).get()

    /** The same, with the screen's lifecycle in the test's hands (to stop it as Android would). */
    fun openSettingController(main: MainActivity, title: String): ActivityController<SettingActivity> {
        AppTestSupport.openTile(main, R.id.navigation_settings, title)
        return AppTestSupport.start(main, SettingActivity::class.java)
    }

    /** Lets the screen settle (layout, animations), then draws it to target/screens/<name>.png. */
    fun look(activity: android.app.Activity, name: String) {
        idleUntil(1) { false }
        // Check marks and switches show their end state (Robolectric's window runs no drawable animations).
        activity.window.decorView.jumpDrawablesToCurrentState()
        AppTestSupport.screenshot(activity, name)
    }
}
