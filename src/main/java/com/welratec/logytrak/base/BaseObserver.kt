package com.welratec.logytrak.base

import com.welratec.logytrak.utility.NoNetworkException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Hands an answer to onSuccess and maps each kind of failure onto the view. The loading dialog
 * that the presenter showed is hidden either way.
 */
abstract class BaseObserver<T>(private val view: IBaseView) : Observer<T> {

    abstract fun onSuccess(response: T)

    override fun onSubscribe(d: Disposable) {
        view.addToDisposable(d)
    }

    override fun onNext(t: T) {
        view.hideLoading()
        if (t == null) view.onResponseNull() else onSuccess(t)
    }

    override fun onError(e: Throwable) {
        view.hideLoading()
        when (e) {
            is NoNetworkException -> view.noInternetAvailable()
            is SocketTimeoutException -> view.onTimeout()
            is ConnectException, is UnknownHostException -> view.onConnectionError()
            is HttpException -> view.makeServerErrorToast()
            else -> view.onUnknownError(e.message)
        }
    }

    override fun onComplete() {
    }
}
