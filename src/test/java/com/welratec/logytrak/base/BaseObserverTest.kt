/*
 * Checks how BaseObserver turns an Observable's outcome into calls on its view. RecordingView
 * writes each call it receives as a string, and run subscribes an observer whose onSuccess adds
 * "success". Each test then compares the recorded calls: an answer gives subscribed, hide,
 * success, and each kind of failure ends with the view call made for that kind.
 */
package com.welratec.logytrak.base

import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.utility.NoNetworkException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException

class BaseObserverTest {

    /** Records which view calls an observer makes. */
    private class RecordingView : IBaseView {
        val calls = mutableListOf<String>()
        /**
         * Each call records a short tag, with the message where there is one. useEventBus records
         * nothing, so the lists hold only the calls the tests compare.
         */
        override fun makeToast(message: String) { calls += "toast:$message" }
        override fun useEventBus(useEventBus: Boolean) {}
        override fun makeServerErrorToast() { calls += "serverError" }
        override fun onUnknownError(message: String?) { calls += "unknown:$message" }
        override fun onResponseNull() { calls += "null" }
        override fun onTimeout() { calls += "timeout" }
        override fun onNetworkError() { calls += "network" }
        override fun onConnectionError() { calls += "connection" }
        override fun showLoading() { calls += "show" }
        override fun hideLoading() { calls += "hide" }
        override fun addToDisposable(d: Disposable) { calls += "subscribed" }
        override fun noInternetAvailable() { calls += "noInternet" }
    }

    /**
     * Observable.just and Observable.error emit during subscribe, so the list is complete by the
     * time it is returned.
     */
    private fun <T> run(source: Observable<T>): List<String> {
        val view = RecordingView()
        source.subscribe(object : BaseObserver<T>(view) {
            override fun onSuccess(response: T) {
                view.calls += "success"
            }
        })
        return view.calls
    }

    @Test
    fun answerGoesToOnSuccessAndHidesTheLoadingDialog() {
        assertEquals(listOf("subscribed", "hide", "success"), run(Observable.just(ApiResponse<String>())))
    }

    @Test
    fun eachFailureReachesItsOwnViewCall() {
        // A 500 answer with an empty plain-text body, which the test expects to reach
        // makeServerErrorToast.
        val http = HttpException(Response.error<Any>(500, "".toResponseBody("text/plain".toMediaType())))
        assertEquals("noInternet", run(Observable.error<Any>(NoNetworkException())).last())
        assertEquals("timeout", run(Observable.error<Any>(SocketTimeoutException())).last())
        assertEquals("connection", run(Observable.error<Any>(ConnectException())).last())
        assertEquals("serverError", run(Observable.error<Any>(http)).last())
        assertEquals("unknown:broken", run(Observable.error<Any>(IllegalStateException("broken"))).last())
        // The last entry is the failure's own call, so the entry just before it is where hide is
        // expected.
        assertEquals("hide", run(Observable.error<Any>(SocketTimeoutException())).let { it[it.size - 2] })
    }
}
