package com.welratec.logytrak

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.ui.login.LoginActivity
import com.welratec.logytrak.ui.main.MainActivity
import org.robolectric.shadows.ShadowToast
import com.google.firebase.FirebaseApp
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.remote.MyRetrofit
import com.welratec.logytrak.ui.login.RequestLog
import com.welratec.logytrak.utility.Utility
import com.welratec.report.detail.extra.BaseReportConstants
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Locale

/**
 * Base of the Robolectric tests. Robolectric keeps static state between tests in one JVM, where
 * Android would start a new process: the app's singletons are dropped around each test, and each
 * test ends, here alone, the screens and services it started and what they left running.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    /** The phone's language, which the app replaces by the user's at login. */
    protected val startLocale: Locale = Locale.getDefault()

    @Before
    fun dropSingletonsBefore() {
        AppTestSupport.resetSingletons()
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(AppTestSupport.app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    }

    @After
    fun endTest() {
        try {
            AppTestSupport.endWork()
        } finally {
            stopServer()
            AppTestSupport.resetSingletons()
            FirebaseApp.clearInstancesForTest()
            Locale.setDefault(startLocale)
        }
    }

    /** Runs once the test's screens and services have ended. */
    protected open fun stopServer() {}
}

/**
 * A job test: the replacement server runs for each test and the app's setting points at it,
 * through [log], which notes the requests the server receives.
 */
abstract class ServerTest : AppTest() {
    lateinit var server: StubServer
    lateinit var log: RequestLog

    @Before
    fun startServer() {
        server = StubServer.start(0)
        log = RequestLog(server.port())
        AppTestSupport.pointAppAt(log.url)
    }

    override fun stopServer() {
        log.close()
        server.stop()
    }
}

object AppTestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

    private val screens = ArrayList<ActivityController<*>>()
    private val services = ArrayList<ServiceController<*>>()

    /** Builds a screen as Android would start it; the test's end takes it to destroyed. */
    fun <T : Activity> build(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { screens += it }

    /** Builds a service; the test's end destroys it. */
    fun <T : Service> buildService(type: Class<T>, intent: Intent? = null): ServiceController<T> =
        Robolectric.buildService(type, intent).also { services += it }

    /**
     * Ends what the test started, as the end of the app's process would: its screens go through
     * their lifecycle to destroyed, the newest first, and its services are destroyed, so that the
     * app's own clean-up stops their timers and requests. What the app cannot clean up itself
     * goes too: EventBus subscribers, the Rx hooks a test set, the siren's player, the report
     * library's renamed labels. Every step runs; the first failure is thrown at the end.
     */
    fun endWork() {
        val failures = ArrayList<Throwable>()
        fun step(action: () -> Unit) = try { action() } catch (e: Throwable) { failures += e }
        screens.asReversed().forEach { step { it.close() } }
        screens.clear()
        services.forEach { step { it.destroy() } }
        services.clear()
        step { shadowOf(Looper.getMainLooper()).idle() }
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.toList().forEach { bus.unregister(it) }
        RxJavaPlugins.reset()
        clearStatic(Utility::class.java, "mediaPlayer")
        BaseReportConstants.htRenameLabels.clear()
        failures.firstOrNull()?.let { throw it }
    }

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

    /**
     * Starts the screen that [from] started, with the app's own intent, as Android would, and
     * returns its controller (Robolectric moves no lifecycle by itself); fails when none started.
     */
    fun <T : Activity> start(from: Activity, type: Class<T>, seconds: Int = 10): ActivityController<T> {
        var next: Intent? = null
        idleUntil(seconds) { next = shadowOf(from).nextStartedActivity; next != null }
        val intent = next ?: throw AssertionError("${from.javaClass.simpleName} started nothing; toast ${toast()}")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return build(type, intent).setup()
    }

    /** The screen that [from] started, started as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>, seconds: Int = 10): T = start(from, type, seconds).get()

    /**
     * Logs in as a user does: LoginActivity, the two fields, the login button; returns the
     * MainActivity that the app opens (the first login of an install activates it first).
     */
    fun login(user: String = "admin", password: String = "admin123"): MainActivity {
        val login = build(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtUserName).setText(user)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<View>(R.id.btnLoginConnect).performClick()
        return follow(login, MainActivity::class.java)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Whether a toast with this text showed in this test (the latest toast may be a later one). */
    fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    /** Waits until the latest toast reads [text]; fails with the toast that shows instead. */
    fun expectToast(text: String, seconds: Int = 10) {
        idleUntil(seconds) { toast() == text }
        assertEquals(text, toast())
    }

    /** Lets the main looper run its due work and a few frames (layout of changed views). */
    fun frames() = repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Taps a bottom navigation item of the main screen, as a finger does. */
    fun tab(main: MainActivity, itemId: Int) {
        main.findViewById<View>(itemId).performClick()
        frames()
    }

    /** The tile at this place of the open report/setting grid, scrolled into view. */
    private fun tile(main: MainActivity, position: Int): View {
        val grid = main.findViewById<RecyclerView>(R.id.rvDrawer)
        grid.scrollToPosition(position)
        frames()
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The titles of the tiles that the open grid shows, in its order. */
    fun tiles(main: MainActivity): List<String> {
        frames()
        val count = main.findViewById<RecyclerView>(R.id.rvDrawer).adapter!!.itemCount
        return (0 until count).map { tile(main, it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    /** Taps the tile with this title in the open grid. */
    fun tapTile(main: MainActivity, title: String) {
        val position = tiles(main).indexOf(title)
        if (position < 0) throw AssertionError("no tile $title in ${tiles(main)}")
        tile(main, position).performClick()
    }

    /** Opens the grid of a bottom navigation item (reports, settings) and taps the tile with this title. */
    fun openTile(main: MainActivity, itemId: Int, title: String) {
        tab(main, itemId)
        tapTile(main, title)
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

    /** The first row that [match] holds for, once the list shows one; null when none comes. */
    fun row(list: RecyclerView, seconds: Int = 5, match: (View) -> Boolean): View? {
        idleUntil(seconds) { rows(list).any(match) }
        return rows(list).firstOrNull(match)
    }

    fun texts(list: RecyclerView, id: Int): List<String> =
        rows(list).map { it.findViewById<TextView>(id).text.toString() }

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
