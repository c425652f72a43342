package com.welratec.logytrak.ui.main

import android.content.Context
import android.content.SharedPreferences
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.ui.splash.SplashActivity

/** The settings and the start of the start, login, main-screen and push tests. */
object MainViews {
    val prefs: SharedPreferences
        get() = AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE)

    /** Starts the app again, as a new process does: no singletons, the stored settings kept. */
    fun relaunch(): SplashActivity {
        AppTestSupport.resetSingletons()
        return AppTestSupport.build(SplashActivity::class.java).setup().get()
    }
}
