/*
 * Checks the example screen's smaller widgets: the check box group of vehicle states, the section
 * label with its tooltip dialog, and the toolbar's label renaming. The tooltip tests tap a label,
 * then wait with idleUntil until Robolectric's latest dialog is a TooltipBottomSheetDialog before
 * reading its texts. boxes walks a view tree for check boxes the way ReportTableTest.texts walks
 * it for text.
 */
package com.welratec.report

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.report.ReportTableTest.Companion.open
import com.welratec.report.ReportTableTest.Companion.texts
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.report.detail.widget.TooltipBottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** ReportDetailCheckBox, ReportDetailOnlyTextView and CustomToolbar on the library's example screen. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class ReportWidgetsTest : AppTest() {

    @Test
    fun theCheckBoxWidgetShowsItsValuesAndReportsTheCheckedOnes() {
        val screen = open()
        val states = screen.states
        // The label comes first, then one text per value given to setValueCheckBoxes.
        assertEquals(listOf("Show states", "Running", "Stopped", "Inactive"), texts(states))
        // Running is checked because onCreate called setCheckBoxStatus(0, true).
        assertEquals(listOf("Running"), states.getSelectedCheckBox())
        val changes = ArrayList<String>()
        states.setOnValueCheckChangeListener { box, checked -> changes.add("${box.text} $checked") }
        boxes(states)[2].performClick()
        boxes(states)[0].performClick()
        // The listener sees each click: Inactive checked, then Running unchecked, which leaves
        // Inactive as the only selection.
        assertEquals(listOf("Inactive true", "Running false"), changes)
        assertEquals(listOf("Inactive"), states.getSelectedCheckBox())
        assertTrue(states.getCheckBoxStatus(2))
    }

    @Test
    fun theTextOnlyWidgetShowsItsLabelAndATapShowsItsTooltip() {
        val screen = open()
        val label = screen.section.getChildAt(0) as TextView
        assertEquals("Vehicles of today", label.text.toString())
        label.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is TooltipBottomSheetDialog })
        val tooltip = ShadowDialog.getLatestDialog()
        AppTestSupport.screenshot(tooltip.window!!.decorView, "report-tooltip")
        // Empty texts are dropped before comparing, which leaves the heading, the tooltip text and
        // the close button.
        assertEquals(listOf("Vehicles of today", "Km and trips since midnight; pull the table down to refresh.", "Close"),
            texts(tooltip.window!!.decorView).filter { it.isNotEmpty() })
        tooltip.findViewById<View>(R.id.btnClose).performClick()
        assertFalse(tooltip.isShowing)
    }

    @Test
    fun aTooltipWithoutALabelStillOpensOnATapOfTheLabel() {
        // Built with only the tooltip attribute and no labelText.
        val row = ReportDetailTextView(open(), Robolectric.buildAttributeSet().addAttribute(R.attr.labelTooltipText, "Km since midnight").build())
        row.labelTextView!!.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is TooltipBottomSheetDialog })
        // With no label, the dialog shows no heading, only the tooltip text and Close.
        assertEquals(listOf("Km since midnight", "Close"), texts(ShadowDialog.getLatestDialog().window!!.decorView).filter { it.isNotEmpty() })
    }

    @Test
    fun theToolbarShowsRenamedLabelsAndOthersAsGiven() {
        val screen = open()
        // The activity set the title "Vehicle summary", which comes out renamed by its
        // htRenameLabels entry.
        assertEquals("Fleet summary", screen.toolbar.title.toString())
        assertEquals("Find vehicle", screen.toolbar.menu.findItem(R.id.menu_search).title.toString())
        screen.toolbar.title = "Trips of today"
        // A title with no entry in the rename map is shown as given.
        assertEquals("Trips of today", screen.toolbar.title.toString())
    }

    companion object {
        fun boxes(view: View): List<CheckBox> {
            val out = ArrayList<CheckBox>()
            fun walk(v: View) {
                // Depth-first, so boxes come in layout order: boxes(states)[2] is the third value,
                // Inactive.
                if (v is CheckBox) out.add(v)
                if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(view)
            return out
        }
    }
}
