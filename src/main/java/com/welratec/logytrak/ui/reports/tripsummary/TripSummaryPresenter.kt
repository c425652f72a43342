/*
 * Requests trip summaries for a time range and action from the remote source, then passes the
 * outcome to the view. The call runs on the io scheduler and is observed on the Android main
 * thread, so the view callbacks run on the UI thread. A response flagged isSuccess delivers its
 * data to setTripSummaryData; any other response shows its message as a toast.
 */
package com.welratec.logytrak.ui.reports.tripsummary

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.TripSummaryData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripSummaryPresenter(val manager: DataManager, val view: ITripSummaryView) {

    fun getTripSummaryData(fromTime: Long, toTime: Long, action: String) {
        view.showLoading()
        // userId and "subAction" are read from preferences at the time of each call, and the fixed
        // arguments are passed unchanged.
        manager.remote.getTripSummaryData(
            manager.preference.userId,
            fromTime,
            toTime,
            action,
            "2076",
            "Overview",
            0,
            manager.preference.getString("subAction")
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<ApiResponse<ArrayList<TripSummaryData>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<TripSummaryData>>) {
                    if (response.isSuccess)
                        view.setTripSummaryData(response.data)
                    else
                        view.makeToast(response.message)
                }
            })
    }

}
