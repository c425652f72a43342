package com.welratec.logytrak.ui.dashboard

import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.ui.login.RequestLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before

/**
 * A job test of screens that poll with Observable.interval: the timers run on the app's clock (the
 * main looper's, moved on by idleFor) instead of the wall clock, and [log] tells which requests
 * reached the server.
 */
abstract class PollingServerTest : ServerTest() {
    lateinit var log: RequestLog

    @Before
    fun logRequestsAndRunTimersOnTheAppClock() {
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
        log = RequestLog(server.port())
        AppTestSupport.pointAppAt(log.url)
    }

    @After
    fun stopLog() {
        RxJavaPlugins.reset()
        log.close()
    }

    /** How many times the server was asked for the fleet's live data (dashboard, live map, status list). */
    fun liveRequests() = log.methods(setOf("getLogytrackLiveTrackingData")).size
}
