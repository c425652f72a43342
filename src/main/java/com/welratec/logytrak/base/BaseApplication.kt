/*
 * Application class that stores itself in the static instance when created, then initialises
 * Stetho and Firebase with options set in code. setUserTimeZone is separate: it changes the JVM's
 * default time zone to one read from a saved preference.
 */
package com.welratec.logytrak.base

import android.app.Application
import com.facebook.stetho.Stetho
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.welratec.logytrak.data.DataManager
import java.util.TimeZone

class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Stetho.initializeWithDefaults(this)
        FirebaseApp.initializeApp(this,
            FirebaseOptions.Builder()
                .setApplicationId("0")
                .build())
    }

    fun setUserTimeZone() {
        val dataManager = DataManager(applicationContext)
        val timeZone = dataManager.getPreference().getString("timeZone")
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad saved value
        // becomes GMT.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone))
    }

    companion object {
        @get:Synchronized
        var instance: BaseApplication? = null
            private set
    }
}
