/*
 * Checks the rules behind the settings screens. These are the change-password form's field checks
 * and its server refusal, its show-password toggle, and how the alert switches depend on one
 * another and are stored. Also covered are the first page of a settings screen started without
 * extras and a stored map type that matches none of the four. Each test logs in, opens a screen
 * through openSetting, acts on its views and then reads the sp preferences through prefs() to see
 * what was stored.
 */
package com.welratec.logytrak.ui.setting

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.ViewFlipper
import androidx.appcompat.widget.SwitchCompat
import com.welratec.logytrak.AppTestSupport
import com.welratec.logytrak.R
import com.welratec.logytrak.ServerTest
import com.welratec.logytrak.AppTestSupport.expectToast
import com.welratec.logytrak.ui.setting.SettingViews.openSetting
import com.welratec.logytrak.widget.AsteriskPasswordTransformationMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The checks and branches the settings jobs rest on. */
class SettingRulesTest : ServerTest() {

    /**
     * The same preferences file the app writes its settings and login to.
     */
    private fun prefs() = AppTestSupport.app.getSharedPreferences("sp", Context.MODE_PRIVATE)

    @Test
    fun changePasswordAsksForEachEmptyFieldInTurn() {
        val main = AppTestSupport.login()
        val screen = openSetting(main, main.getString(R.string.change_password))
        val button = screen.findViewById<View>(R.id.btnChangePassword)
        // With all fields empty, the old password is asked for first.
        button.performClick()
        expectToast(main.getString(R.string.enter_old_password))
        screen.findViewById<EditText>(R.id.edtOldPassword).setText("admin123")
        // Three spaces count as empty, so the new password is asked for next.
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("   ")
        button.performClick()
        expectToast(main.getString(R.string.enter_new_password))
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("trak2027")
        button.performClick()
        // With old and new filled in, the missing retype is reported; none of these checks stores
        // anything, and the screen stays open.
        expectToast(main.getString(R.string.enter_confirm_password))
        assertFalse(screen.isFinishing)
        assertEquals("admin123", prefs().getString("password", ""))
    }

    @Test
    fun aWrongOldPasswordShowsTheServersMessageAndKeepsTheStoredOne() {
        val main = AppTestSupport.login("dispatcher", "dispatch1")
        val screen = openSetting(main, main.getString(R.string.change_password))
        screen.findViewById<EditText>(R.id.edtOldPassword).setText("dispatch2")
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("route66")
        screen.findViewById<EditText>(R.id.edtRetypePassword).setText("route66")
        screen.findViewById<View>(R.id.btnChangePassword).performClick()
        // The toast shows the server's own text, not a string resource.
        expectToast("Old password is incorrect")
        assertFalse(screen.isFinishing)
        assertEquals("dispatch1", prefs().getString("password", ""))
    }

    @Test
    fun showPasswordRevealsTheThreeFieldsAndHidesThemAgain() {
        val main = AppTestSupport.login()
        val screen = openSetting(main, main.getString(R.string.change_password))
        val fields = listOf(R.id.edtOldPassword, R.id.edtNewPassword, R.id.edtRetypePassword).map { screen.findViewById<EditText>(it) }
        screen.findViewById<View>(R.id.chkShowHidePassword).performClick()
        // A null transformation method shows the text as typed.
        fields.forEach { assertNull(it.transformationMethod) }
        screen.findViewById<View>(R.id.chkShowHidePassword).performClick()
        // A second click puts the asterisk transformation back on all three fields.
        fields.forEach { assertTrue(it.transformationMethod is AsteriskPasswordTransformationMethod) }
    }

    @Test
    fun notificationsBackOnTurnSoundAndVibrationOnAgain() {
        val main = AppTestSupport.login()
        val alert = openSetting(main, main.getString(R.string.alert))
        alert.findViewById<View>(R.id.switchSound).performClick()
        alert.findViewById<View>(R.id.switchNotification).performClick()
        // Turning notifications off and then on again brings sound back checked and enabled
        // together with vibrate, even though sound was turned off before.
        alert.findViewById<View>(R.id.switchNotification).performClick()
        for (id in listOf(R.id.switchSound, R.id.switchVibrate)) {
            val switch = alert.findViewById<SwitchCompat>(id)
            assertTrue(switch.isChecked && switch.isEnabled)
        }
        // The false defaults make this pass only if true was actually stored for all three flags.
        assertTrue(prefs().getBoolean("isNotification", false) && prefs().getBoolean("isSound", false) && prefs().getBoolean("isVibration", false))
    }

    @Test
    fun soundTurnedOffStaysOffWhenTheAlertsAreOpenedAgain() {
        val main = AppTestSupport.login()
        openSetting(main, main.getString(R.string.alert)).apply {
            findViewById<View>(R.id.switchSound).performClick()
            onBackPressed()
        }
        val again = openSetting(main, main.getString(R.string.alert))
        // Sound stays off when the screen opens again, while vibrate, never touched, stays on.
        assertFalse(again.findViewById<SwitchCompat>(R.id.switchSound).isChecked)
        assertTrue(again.findViewById<SwitchCompat>(R.id.switchVibrate).isChecked)
        // The default of true proves that false was stored.
        assertFalse(prefs().getBoolean("isSound", true))
    }

    @Test
    fun startedWithoutExtrasTheSettingsShowTheFirstPage() {
        val screen = AppTestSupport.build(SettingActivity::class.java).setup().get()
        // displayedChild 0 is the flipper's first page.
        assertEquals(0, screen.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
    }

    @Test
    fun aStoredMapTypeThatIsNoneOfTheFourShowsTheNormalMap() {
        val main = AppTestSupport.login()
        // 9 matches none of the four map types; commit writes it before the screen reads it.
        prefs().edit().putInt("mapType", 9).commit()
        val map = openSetting(main, main.getString(R.string.map))
        assertTrue(map.findViewById<RadioButton>(R.id.rbNormalMap).isChecked)
        // Showing Normal does not overwrite the stored value.
        assertEquals(9, prefs().getInt("mapType", 0))
    }
}
