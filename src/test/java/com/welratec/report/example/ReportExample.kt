package com.welratec.report.example

import android.view.ViewGroup
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.AppTestSupport
import com.welratec.report.R
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Runs the widget library's example screen (ReportExampleActivity) under Robolectric and draws it
 * to target/screens/report-example.png:
 *
 *     mvn test -Dtest=ReportExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class ReportExample : AppTest() {
    @Test
    fun show() {
        val screen = AppTestSupport.build(ReportExampleActivity::class.java).setup().get()
        AppTestSupport.idleUntil(1) { false }
        // As a user would: sort by transporter (a title tap) and tick the second row.
        val titles = screen.findViewById<ViewGroup>(R.id.titleView).getChildAt(0) as ViewGroup
        titles.getChildAt(1).performClick()
        screen.adapter.updateCheckBoxValue(true, arrayListOf(1))
        AppTestSupport.idleUntil(1) { false }
        println("Drawn to " + AppTestSupport.screenshot(screen, "report-example").absolutePath)
    }
}
