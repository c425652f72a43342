/*
 * Fetches violation summary rows for a time range from the remote data source and hands the result
 * to an IViolationSummaryView. Each call shows loading on the view, runs the request on the IO
 * scheduler, and delivers the response on the Android main thread through a BaseObserver built
 * around the same view.
 */
package com.welratec.logytrak.ui.reports.violationSummary

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.ViolationSummaryItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class ViolationSummaryPresenter(
    private var manager: IDataManager,
    private var view: IViolationSummaryView
) {
    /**
     * fromTime and toTime are epoch milliseconds; action is passed through unchanged, alongside
     * the stored user id, the "subAction" preference and fixed values.
     */
    fun getViolationSummaryData(fromTime: Long,toTime: Long,action: String) {
       view.showLoading()
        manager.getRemote()
            .getViolationSummaryData(
                manager.getPreference().getUserId(),
                fromTime,
                toTime,
                action,
                "0",
                "Overview",
                0,
                manager.getPreference().getString("subAction")
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<ViolationSummaryItem>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<ViolationSummaryItem>>) {
                    // A reply flagged unsuccessful shows its message as a toast instead of
                    // updating the data.
                    if (response.isSuccess) {
                        this@ViolationSummaryPresenter.view.setViolationSummaryData(response.data)
                    } else {
                        this@ViolationSummaryPresenter.view.makeToast(response.message)
                    }
                }
            })
    }


}
