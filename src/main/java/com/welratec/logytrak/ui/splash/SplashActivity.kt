/*
 * Decides which screen follows launch. On every resume it shows a spinner. If a login flag is
 * stored, it replays the saved user name and password through LoginPresenter; otherwise it opens
 * LoginActivity. Because the activity is the presenter's ILoginView, a successful login moves on
 * to MainActivity and a non-null message moves on to LoginActivity, and each path finishes the
 * splash. checkForUpdate adds a Play in-app update check that needs network: an immediate update
 * hands off to the update flow, whose result arrives in onActivityResult, and no network shows a
 * retry dialog that runs the check again.
 */
package com.welratec.logytrak.ui.splash

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.ui.login.ILoginView
import com.welratec.logytrak.ui.login.LoginActivity
import com.welratec.logytrak.ui.login.LoginPresenter
import com.welratec.logytrak.ui.main.MainActivity
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.LocalHelper
import com.wang.avi.AVLoadingIndicatorView

class SplashActivity : BaseActivity(), ILoginView {

    /**
     * These lateinit fields are set in onCreate, which always runs before onResume, so init can
     * rely on them.
     */
    private lateinit var dataManager: DataManager
    private lateinit var presenter: LoginPresenter
    private lateinit var helper: PreferenceImpl

    /**
     * The language code used when setMobileLanguage receives null; that method reduces it to its
     * leading subtag.
     */
    private var sUserLanguageCode = "en"

    private lateinit var updateManager: AppUpdateManager

    companion object {
        /**
         * Matches the update flow started in checkForUpdate with its result in onActivityResult.
         */
        private const val REQUEST_CODE_UPDATE_APP = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        dataManager = DataManager.getInstance(this) as DataManager
        presenter = LoginPresenter(dataManager, this)
        helper = dataManager.getPreference() as PreferenceImpl
    }

    /**
     * Because init runs on every resume, coming back from another screen, such as system settings,
     * repeats the login decision.
     */
    override fun onResume() {
        super.onResume()
        init()
    }

    internal fun checkForUpdate() {
        if (isNetworkAvailable(this)) {
            updateManager = AppUpdateManagerFactory.create(this)
            val appUpdateInfo = updateManager.appUpdateInfo
            // The update query is asynchronous. The listener calls init only when no update is
            // pending or an immediate update is not allowed.
            appUpdateInfo.addOnSuccessListener(OnSuccessListener<AppUpdateInfo> { updateInfo ->
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            // On this path init is not called, and the activity waits for
                            // onActivityResult.
                            updateManager.startUpdateFlowForResult(
                                updateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                REQUEST_CODE_UPDATE_APP
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    } else {
                        init()
                    }
                } else {
                    init()
                }
            })
        } else {
            showRetryDialog()
        }
    }

    /**
     * Returns true only when an active network exists and reports connected; an exception during
     * the lookup gives false.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun init() {
        // The spinner stays visible while the presenter logs in, and moveToNextActivity hides it
        // on every exit.
        findViewById<AVLoadingIndicatorView>(R.id.progress).show()
        if (helper.getBoolean("isLogin")) {
            // The outcome comes back through loginSuccessFully or getMessage.
            presenter.doLogin(helper.getString("userName"), helper.getString("password"))
        } else {
            moveToNextActivity(LoginActivity::class.java)
        }
    }

    private fun showRetryDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.network_connection))
        builder.setMessage(getString(R.string.no_internet))
        // The dialog cannot be dismissed by tapping outside it, so the user has to pick Settings
        // or Retry.
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.settings)
        ) { dialog, which ->
            val mIntent = Intent(Settings.ACTION_SETTINGS)
            // NEW_TASK opens the system settings in its own task, separate from this activity.
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mIntent)
            dialog.dismiss()
        }
        builder.setNegativeButton(
            getString(R.string.retry)
        ) { dialog, which ->
            findViewById<AVLoadingIndicatorView>(R.id.progress).show()
            // Retry keeps the spinner up for 2000 ms, then hides it and runs checkForUpdate again,
            // which reopens this dialog if the device is still offline.
            Handler().postDelayed({
                findViewById<AVLoadingIndicatorView>(R.id.progress).hide()
                checkForUpdate()
            }, 2000)
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun connectSuccessFully() {
        /** Not Implemented*/
    }

    override fun loginSuccessFully() {
        // Each successful automatic login adds one to the app review counter.
        helper.setAppReviewCount(helper.getAppReviewCount() + 1)

        // These flags are set before MainActivity starts, so it can read them when it opens.
        dataManager.getPreference().setBoolean("fromLogin", true)
        dataManager.getPreference().setString("subAction", "")
        moveToNextActivity(MainActivity::class.java)
    }

    override fun getMessage(msg: String?) {
        // A null message is ignored, which leaves the splash on screen with the spinner running.
        msg?.let {
            makeToast(msg)
            moveToNextActivity(LoginActivity::class.java)
        }
    }

    private fun moveToNextActivity(activityClass: Class<*>) {
        findViewById<AVLoadingIndicatorView>(R.id.progress).hide()
        startActivity(Intent(this, activityClass))
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }

    /**
     * Example traces: "he-IL" splits to "he" and is rewritten to the legacy Java code "iw", while
     * "en-US" becomes "en". When lngCode is null, the last stored code is kept.
     */
    override fun setMobileLanguage(lngCode: String?) {
        lngCode?.let { sUserLanguageCode = it }
        try {
            sUserLanguageCode = sUserLanguageCode.split("-")[0]

            sUserLanguageCode =
                if (sUserLanguageCode.equals("he", ignoreCase = true)) "iw" else sUserLanguageCode

            // English is applied without a check. Any other code is first checked with Utility and
            // falls back to "en" with a toast if the device lacks it.
            if (sUserLanguageCode == "en") {
                LocalHelper().setLocal(this, sUserLanguageCode)
            } else {

                if (!Utility.isLanguageAvailableInMobile(sUserLanguageCode)) {
                    sUserLanguageCode = "en"
                    makeToast(getString(R.string.selected_language_is_not_support_by_your_mobile))
                }

                LocalHelper().setLocal(this, sUserLanguageCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any result for the update request, whether success, cancel or failure, finishes the
     * activity. Only RESULT_IN_APP_UPDATE_FAILED also shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_UPDATE_APP) {
            if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                makeToast(getString(R.string.something_went_wrong))
            }
            finish()
        }
    }

}
