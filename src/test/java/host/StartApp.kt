package host

import android.app.Activity
import android.content.Intent
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.AppTestSupport
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, as Android would do it: points the app at its server (-Dserver.url), starts
 * the manifest's launcher activity, follows the screens it opens until one stays, prints that
 * screen and draws it to target/screens/start.png. Run it with the README's start command.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        AppTestSupport.pointAppAt(System.getProperty("server.url", "http://127.0.0.1:8080/"))
        val app = AppTestSupport.app
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            screen = AppTestSupport.build(type, intent).setup().get()
            val current = screen
            var next: Intent? = null
            AppTestSupport.idleUntil(10) { next = shadowOf(current).nextStartedActivity; next != null }
            intent = next
        }
        println("First screen: " + screen!!.javaClass.name)
        println("Drawn to " + AppTestSupport.screenshot(screen, "start").absolutePath)
    }
}
