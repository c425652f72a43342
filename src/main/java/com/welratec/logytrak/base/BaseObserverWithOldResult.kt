package com.welratec.logytrak.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The same contract as BaseObserver, for the calls that answer in the older
 * ApiResponseWithOldResult envelope.
 */
abstract class BaseObserverWithOldResult<T>(private val view: IBaseView) : Observer<T> {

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
        BaseObserver.onFailure(view, e)
    }

    override fun onComplete() {
    }
}
