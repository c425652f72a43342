/*
 * Runs the login screen. The connect button is enabled only while both fields hold text, and a
 * click validates the trimmed input before handing off to LoginPresenter, which reports back
 * through the ILoginView callbacks. If the stored activation flag is not set, the presenter first
 * connects to a server; on success the data layer is rebuilt, the flag is stored and login
 * continues. A successful login sets preference values and replaces this screen with MainActivity.
 */
package com.welratec.logytrak.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.remote.MyRetrofit
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.AsteriskPasswordTransformationMethod
import com.welratec.logytrak.widget.LocalHelper
import kotlinx.android.synthetic.main.activity_login_statup.*

class LoginActivity : BaseActivity(), ILoginView, View.OnClickListener, TextWatcher {

    // Credentials are captured at validation time and kept here so that connectSuccessFully can
    // continue the login with them.
    private var userName: String = ""
    private var userPassword: String = ""
    // Stays "en" when the presenter passes no language code, and is reset to "en" when the device
    // lacks the requested language.
    private var sUserLanguageCode : String = "en"
    private lateinit var presenter: LoginPresenter
    private lateinit var dataManager: DataManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_statup)

        dataManager = DataManager.getInstance(this) as DataManager
        presenter = LoginPresenter(dataManager, this)

        btnLoginConnect.setOnClickListener(this)

        // Asterisk Password transformation method
        edtPassword.transformationMethod = AsteriskPasswordTransformationMethod(this)

        layInputEdtUserName.typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        layInputEdtPassword.typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold)

        edtUserName.addTextChangedListener(this)
        edtPassword.addTextChangedListener(this)

        // Swapping the transformation method moves the cursor, so its end position is saved first
        // and restored afterwards.
        btnShowHidePswd.setOnCheckedChangeListener { _, isChecked ->
            val pos = edtPassword.selectionEnd
            if (isChecked) {
                edtPassword.transformationMethod = null
            } else {
                edtPassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
            }
            edtPassword.setSelection(pos)
        }
    }

    // The presenter is rebuilt around the DataManager obtained after both resets, so it does not
    // keep the instance created in onCreate.
    private fun resetDataManager() {
        MyRetrofit.reset()
        DataManager.reset()
        dataManager = DataManager.getInstance(this) as DataManager
        presenter = LoginPresenter(dataManager, this)
    }

    override fun onClick(view: View?) {
        checkLoginValidation()
    }

    override fun afterTextChanged(s: Editable?) {
        // Both fields share this watcher, so the check runs after every edit in either one.
        // Lengths are untrimmed, so whitespace-only input enables the button but is rejected in
        // checkLoginValidation.
        btnLoginConnect.isEnabled = edtUserName.text?.length!! > 0 && edtPassword.text?.length!! > 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    private fun checkLoginValidation() {
        userName = edtUserName.text.toString().trim()
        userPassword = edtPassword.text.toString().trim()
        if (userName.isEmpty()) {
            makeToast(getString(R.string.enter_user_name))
        } else if (userPassword.isEmpty()) {
            makeToast(getString(R.string.password))
        } else {

            // isActivated is set only in connectSuccessFully. Until then a click connects first,
            // with a fixed argument, and the login is resumed from that callback.
            if (dataManager.getPreference().getBoolean("isActivated")) {
                presenter.generateFcmKeyAndDoLogin(userName, userPassword)
            } else {
                presenter.connectToServer("premium")
            }
        }
    }

    private fun showConnectedServer(textView: TextView) {
        textView.text = "Connected with" +
                " ${"\"" + dataManager.getPreference().getString("serverName") + "\""}"
    }

    /* Interface methods  */

    override fun connectSuccessFully() {
        resetDataManager()
        showConnectedServer(tvConnectedWith)
        dataManager.getPreference().setBoolean("isActivated", true)
        presenter.generateFcmKeyAndDoLogin(userName, userPassword)
    }

    override fun loginSuccessFully() {
        dataManager.getPreference().setBoolean("fromLogin", true)
        // Cleared so that the next first-time live tracking request sends an empty subAction.
        dataManager.getPreference().setString("subAction","")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun getMessage(msg: String?) {
        msg?.let { makeToast(it) }
    }

    override fun setMobileLanguage(lngCode: String?) {
       lngCode?.let {
           sUserLanguageCode = it
       }
        try {

            // Drops any region suffix; for example "pt-BR" becomes "pt".
            if (sUserLanguageCode.split("-").size > 1)
                sUserLanguageCode =
                    sUserLanguageCode.split("-")[0]

            // Android's Locale has historically used the legacy code "iw" for Hebrew, so "he" is
            // mapped to it.
            sUserLanguageCode =
                if (sUserLanguageCode.equals("he", true)) "iw" else sUserLanguageCode
            // English is applied directly. Any other code is applied only if the device supports
            // it; otherwise the code falls back to English and a toast explains why.
            if (sUserLanguageCode ==  "en") {
                LocalHelper().setLocal(this, sUserLanguageCode)
            } else {
                if (Utility.isLanguageAvailableInMobile(sUserLanguageCode))
                    LocalHelper().setLocal(this, sUserLanguageCode)
                else {
                    sUserLanguageCode = "en"
                    makeToast(getString(R.string.selected_language_is_not_support_by_your_mobile))
                    LocalHelper().setLocal(this, sUserLanguageCode)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
