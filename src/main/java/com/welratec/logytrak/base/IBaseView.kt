package com.welratec.logytrak.base

import io.reactivex.disposables.Disposable

/**
 * What every screen offers its presenters: messages, the loading dialog, the network failure
 * cases and a place to keep subscriptions.
 */
interface IBaseView {
    fun makeToast(message: String)
    fun useEventBus(useEventBus: Boolean)
    fun makeServerErrorToast()
    fun onUnknownError(message: String?)
    fun onResponseNull()
    fun onTimeout()
    fun onNetworkError()
    fun onConnectionError()
    fun showLoading()
    fun hideLoading()
    fun addToDisposable(d: Disposable)
    fun noInternetAvailable()
}
