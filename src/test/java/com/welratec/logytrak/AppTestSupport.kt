package com.welratec.logytrak

import com.google.firebase.FirebaseApp
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.remote.MyRetrofit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Base of the Robolectric tests. Robolectric keeps static state between tests in one JVM, where
 * Android would start a new process: the app's singletons are dropped around each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun dropSingletonsBefore() = AppTestSupport.resetSingletons()

    @After
    fun dropSingletonsAfter() {
        AppTestSupport.resetSingletons()
        FirebaseApp.clearInstancesForTest()
    }
}

object AppTestSupport {
    fun resetSingletons() {
        DataManager.reset()
        MyRetrofit.reset()
        clearStatic(PreferenceImpl::class.java, "iPreference")
        clearStatic(AppDatabase::class.java, "instance")
    }

    private fun clearStatic(type: Class<*>, name: String) {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        field.set(null, null)
    }
}
