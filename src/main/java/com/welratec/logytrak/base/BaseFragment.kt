/*
 * Base fragment that inflates the layout named by getContentLayoutResId and hands the inflated
 * view to populateItem. Android calls onAttach, then onCreateView, then onViewCreated, so the host
 * is known before the view is filled. Most IBaseView calls are forwarded to the host BaseActivity.
 * When the host is not a BaseActivity, they do nothing. Disposables and EventBus registration are
 * the fragment's own and follow its lifecycle.
 */
package com.welratec.logytrak.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welratec.logytrak.data.prefrence.IPreference
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), IBaseView {
    private val disposable = CompositeDisposable()
    /**
     * Set only in onAttach, and only when the host is a BaseActivity. Otherwise it stays null.
     */
    var mBaseActivity: BaseActivity? = null
    private var useEventBus:Boolean = false

    abstract fun getContentLayoutResId(): Int

    override fun onAttach(context: Context) {
        if (context is BaseActivity) {
            // Assigned before super.onAttach, so the reference exists during the rest of
            // attachment.
            mBaseActivity = context
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses bind their views in populateItem, which runs only after the view exists.
        populateItem(view, savedInstanceState)
    }

    abstract fun populateItem(itemView: View, savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on options-menu callbacks for every subclass.
        setHasOptionsMenu(true)
    }

    fun setTitle(title: String) {
        // Any exception from the action bar is printed and swallowed, so a failed title change
        // never stops the caller.
        try {
            if (mBaseActivity != null) {
                val actionBar = mBaseActivity!!.supportActionBar
                if (actionBar != null) {
                    actionBar.title = title
                    actionBar.subtitle = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun useEventBus(useEventBus: Boolean) {
        this.useEventBus = useEventBus
    }

    override fun makeToast(message: String) {
        // With no BaseActivity host, the toast is silently dropped, like the other forwarded calls
        // below.
        if (mBaseActivity != null) {
            mBaseActivity!!.makeToast(message)
        }
    }

    override fun makeServerErrorToast() {
        if (mBaseActivity != null) {
            mBaseActivity!!.makeServerErrorToast()
        }
    }

    override fun onUnknownError(message: String?) {
        if (mBaseActivity != null) {
            mBaseActivity!!.onUnknownError(message)
        }
    }

    override fun onResponseNull() {
        if (mBaseActivity != null) {
            mBaseActivity!!.onResponseNull()
        }
    }

    override fun onTimeout() {
        if (mBaseActivity != null) {
            mBaseActivity!!.onTimeout()
        }
    }

    override fun onNetworkError() {
        if (mBaseActivity != null) {
            mBaseActivity!!.onNetworkError()
        }
    }

    override fun onConnectionError() {
        if (mBaseActivity != null) {
            mBaseActivity!!.onConnectionError()
        }
    }

    override fun showLoading() {
        if (mBaseActivity != null) {
            mBaseActivity!!.showLoading()
        }
    }

    override fun hideLoading() {
        if (mBaseActivity != null) {
            mBaseActivity!!.hideLoading()
        }
    }

    override fun addToDisposable(d: Disposable) {
        // These disposables belong to the fragment, not the activity, so they are cleared in the
        // fragment's onDestroy even while the activity lives on.
        disposable.add(d)
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    override fun noInternetAvailable() {
        if (mBaseActivity != null) {
            mBaseActivity!!.noInternetAvailable()
        }
    }

    public override fun onStart() {
        super.onStart()
        // Same guarded registration as BaseActivity, tied to this fragment's start and stop.
        if (useEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    public override fun onStop() {
        super.onStop()
        if (useEventBus && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Throws NullPointerException when read while mBaseActivity is null, such as before onAttach
     * or under a non-BaseActivity host.
     */
    val preference: IPreference
        get() = PreferenceImpl.getInstance(mBaseActivity!!)
}
