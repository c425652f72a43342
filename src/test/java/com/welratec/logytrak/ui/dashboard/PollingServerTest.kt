package com.welratec.logytrak.ui.dashboard

import com.welratec.logytrak.ServerTest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Before

/**
 * A job test of screens that poll with Observable.interval: the timers run on the app's clock (the
 * main looper's, moved on by idleFor) instead of the wall clock.
 */
abstract class PollingServerTest : ServerTest() {
    @Before
    fun runTimersOnTheAppClock() {
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
    }

    /** How many times the server was asked for the fleet's live data (dashboard, live map, status list). */
    fun liveRequests() = log.methods(setOf("getLogytrackLiveTrackingData")).size
}
