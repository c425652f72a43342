/*
 * Fetches the detail records for one violation of the current user over a time window and hands
 * them to the view. The request is subscribed on the io scheduler and observed on the main thread.
 * A BaseObserver built with the view receives the result.
 */
package com.welratec.logytrak.ui.reports.violationDetail

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.ViolationDetailItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ViolationDetailPresenter(
    val manager: IDataManager,
    val view: IViolationDetailView
) {

    fun getViolationDetailData(violationId: Int, fromTime: Long, toTime: Long) {
        // Loading is shown before the request is built, so it is already visible while the call
        // runs.
        view.showLoading()
        // The user id and "subAction" are read from preferences at call time. ViolationFragment
        // may set "subAction" to "" just before it opens the detail screen.
        manager.remote.getViolationDetailData(
            manager.preference.userId,
            violationId,
            fromTime,
            toTime,
            "Open",
            "0",
            "Overview",
            0,
            manager.preference.getString("subAction")
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<ViolationDetailItem>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<ViolationDetailItem>>) {
                    // On failure the server message goes to a toast. On success the data, which
                    // may be null, is passed on unchanged.
                    if (response.isSuccess) {
                        view.setViolationDetailData(response.data)
                    } else {
                        view.makeToast(response.message)
                    }
                }
            })
    }
}
