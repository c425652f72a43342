/*
 * Records in preferences whether the observed lifecycle is started or stopped: ON_START stores
 * false and ON_STOP stores true through setAppBackgroundStatus.
 */
package com.welratec.logytrak.widget

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl

class ForegroundBackgroundListener(baseActivity: BaseActivity) : LifecycleObserver {
    companion object {
        private val TAG = ForegroundBackgroundListener::class.java.simpleName
    }

    private val helper: PreferenceImpl

    init {
        // The activity only supplies a context to DataManager; the preference must be a
        // PreferenceImpl, or the cast throws.
        helper = DataManager.getInstance(baseActivity).preference as PreferenceImpl
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onForegroundStart() {
        Log.d(TAG, "App is in Foreground")
        helper.setAppBackgroundStatus(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onBackgroundStart() {
        Log.d(TAG, "App is in Background")
        helper.setAppBackgroundStatus(true)
    }
}
