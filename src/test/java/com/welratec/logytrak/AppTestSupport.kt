package com.welratec.logytrak

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import com.welratec.logytrak.ui.login.LoginActivity
import com.welratec.logytrak.ui.main.MainActivity
import org.robolectric.shadows.ShadowToast
import com.google.firebase.FirebaseApp
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.remote.MyRetrofit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Base of the Robolectric tests. Robolectric keeps static state between tests in one JVM, where
 * Android would start a new process: the app's singletons are dropped around each test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @Before
    fun dropSingletonsBefore() {
        AppTestSupport.resetSingletons()
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(AppTestSupport.app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    }

    @After
    fun dropSingletonsAfter() {
        AppTestSupport.resetSingletons()
        FirebaseApp.clearInstancesForTest()
    }
}

/** A job test: the replacement server runs for each test and the app's setting points at it. */
abstract class ServerTest : AppTest() {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        AppTestSupport.pointAppAt(server.url())
    }

    @After
    fun stopServer() = server.stop()
}

object AppTestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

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

    /** The app's own setting for its server, as a user's install would hold it. */
    fun pointAppAt(url: String) {
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("baseUrl", url).commit()
    }

    /**
     * Runs the main looper until [done] holds, while the app's network threads answer; the app's
     * clock moves on [stepMillis] each round, so its delayed work runs too.
     */
    fun idleUntil(seconds: Int = 10, stepMillis: Long = 50, done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Starts the activity that [from] started, as Android would, or returns null. */
    fun <T : Activity> follow(from: Activity, type: Class<T>, seconds: Int = 10): T? {
        var next: Intent? = null
        idleUntil(seconds) { next = shadowOf(from).nextStartedActivity; next != null }
        val intent = next ?: return null
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Logs in as a user does: LoginActivity, the two fields, the login button; returns the
     * MainActivity that the app opens (the first login of an install activates it first).
     */
    fun login(user: String = "admin", password: String = "admin123"): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtUserName).setText(user)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<View>(R.id.btnLoginConnect).performClick()
        return follow(login, MainActivity::class.java) ?: throw AssertionError("login did not open MainActivity: " + ShadowToast.getTextOfLatestToast())
    }

    /** Draws the activity's window into target/screens/<name>.png for a person to look at. */
    fun screenshot(activity: Activity, name: String): File = screenshot(activity.window.decorView, name)

    fun screenshot(view: View, name: String): File {
        val width = if (view.width > 0) view.width else 1080
        val height = if (view.height > 0) view.height else 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
