/*
 * Base screen that the app's activities extend, carrying out the shared IBaseView callbacks:
 * toasts, a full-screen loading dialog, a no-internet alert, Rx subscriptions that are cleared in
 * onDestroy, and optional EventBus registration. onCreate must run before showLoading, hideLoading
 * or appDatabase, because they use fields set there. A subclass must call useEventBus(true) before
 * onStart for registration to happen. Registration then follows onStart and onStop.
 */
package com.welratec.logytrak.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.welratec.logytrak.R
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.widget.ProgressViewDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity(), IBaseView {
    /**
     * Collects every Disposable passed to addToDisposable, so one clear can end them all.
     */
    private val disposable = CompositeDisposable()
    /**
     * Late-initialised in onCreate, so calling showLoading or hideLoading before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressViewDialog: ProgressViewDialog
    /**
     * Built on the first noInternetAvailable call and then reused, so repeated failures show one
     * dialog instead of stacking several.
     */
    private var alert: AlertDialog? = null
    private lateinit var mContext: Context
    /**
     * Keeps the last toast so a new message can cancel it instead of waiting in the queue behind
     * it.
     */
    private var mToast: Toast? = null
    /**
     * Read only in onStart and onStop.
     */
    private var useEventBus:Boolean = false

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressViewDialog = ProgressViewDialog(this, R.style.FullScreenDialogfilter)
        // A transparent window background leaves only the dialog's own content visible over the
        // screen.
        progressViewDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mContext = this
    }

    override fun makeToast(message: String) {
        var msg = message
        // An empty message is swapped for a generic text, so makeToast("") shows the
        // something_went_wrong string.
        if (msg == "") {
            msg = mContext.getString(R.string.something_went_wrong)
        }
        // Cancelling first means rapid calls show only the newest message.
        if (mToast != null) {
            mToast!!.cancel()
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        if (mToast != null) {
            mToast!!.show()
        }
    }

    override fun useEventBus(useEventBus: Boolean) {
        this.useEventBus = useEventBus
    }

    override fun makeServerErrorToast() {
    }

    override fun onUnknownError(message: String?) {
    }

    override fun onResponseNull() {
    }

    override fun onTimeout() {
    }

    override fun onNetworkError() {
    }

    override fun onConnectionError() {
        // Goes through makeToast, so it also replaces any toast already on screen.
        val msg = getString(R.string.fail_to_connect_server)
        makeToast(msg)
    }

    override fun showLoading() {
        progressViewDialog.show()
    }

    override fun hideLoading() {
        progressViewDialog.dismiss()
    }

    override fun addToDisposable(d: Disposable) {
        disposable.add(d)
    }

    override fun noInternetAvailable() {
        // The first call builds the dialog. Later calls only show it again if it was dismissed.
        if (alert == null) {
            val builder = AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
            // setCancelable(false) keeps back presses and outside taps from closing it, so the
            // user must pick one of the two buttons.
            builder.setMessage(mContext.getString(R.string.no_internet)).setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.settings)) { dialog, id ->
                    dialog.dismiss()
                    val settingsIntent = Intent(Settings.ACTION_SETTINGS)
                    // Opens the system settings in a new task.
                    settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mContext.startActivity(settingsIntent)
                }?.setNegativeButton(
                    mContext.getString(R.string.cancel)
                ) { dialog, id -> dialog.dismiss() }
            alert = builder.create()
            alert?.setTitle(mContext.getString(R.string.network_connection))
            alert?.show()
        } else if (!alert?.isShowing!!) {
            alert?.show()
        }
    }

    override fun onDestroy() {
        // Ends the requests still running, so none calls back into a destroyed screen.
        disposable.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps a second onStart from registering again, which EventBus
        // rejects.
        if (useEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregisters on stop, so events posted while the screen is not visible are not delivered
        // to it.
        if (useEventBus && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Looked up through AppDatabase.getDatabase on each access, using the context set in onCreate.
     */
    val appDatabase: AppDatabase
        get() = AppDatabase.getDatabase(mContext)

}
