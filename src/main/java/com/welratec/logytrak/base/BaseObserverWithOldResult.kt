package com.welratec.logytrak.base

/**
 * The same contract as BaseObserver, for the calls that answer in the older
 * ApiResponseWithOldResult envelope.
 */
abstract class BaseObserverWithOldResult<T>(view: IBaseView) : BaseObserver<T>(view)
