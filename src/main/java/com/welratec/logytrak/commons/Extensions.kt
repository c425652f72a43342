/*
 * Extension helpers for layout inflation, click handling, hiding the soft keyboard and plain
 * fragment transactions. It also turns a Result.Error into a toast on a BaseActivity by checking
 * which kind of exception the error holds.
 */
package com.welratec.logytrak.commons

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.JsonParseException
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.Result
import com.welratec.logytrak.utility.NetworkMonitor

import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Attaching is off by default, so the caller adds the returned view itself.
 */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun View.singleClick(view: (View) -> Unit) {
    // The lambda runs on every click with the clicked view.
    setOnClickListener {
        view(it)
    }
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun FragmentManager.add(@IdRes containerId: Int, fragment: Fragment) {
    beginTransaction().add(containerId, fragment).commit()
}

fun FragmentManager.replace(
    @IdRes containerId: Int,
    fragment: Fragment,
    addToBackStack: Boolean = false
) {
    if (addToBackStack) {
        // Adding to the back stack lets a back press undo this replacement.
        beginTransaction().replace(containerId, fragment).addToBackStack("").commit()
    } else {
        beginTransaction().replace(containerId, fragment).commit()
    }
}

fun Result.Error.makeToastForServerException(context: BaseActivity) {
    // Branches are checked in order; any exception type not listed falls through to the generic
    // message.
    when (exception) {
        is ConnectException, is UnknownHostException -> if (!NetworkMonitor(context).isConnected()) {
            context.noInternetAvailable()
        } else {
            context.makeToast(context.getString(R.string.something_went_wrong))
        }
        is JsonParseException -> {
            context.makeToast(context.getString(R.string.something_went_wrong))
        }
        is IllegalStateException -> {
            // Uses the error's own message as the toast text, falling back to the generic string
            // when it is blank.
            if (message.isBlank()) {
                context.makeToast(context.getString(R.string.something_went_wrong))
            } else {
                context.makeToast(message)
            }
        }
        else -> {
            context.makeToast(context.getString(R.string.something_went_wrong))
        }
    }
}
