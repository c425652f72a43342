/*
 * Fetches transporter summary rows for a time range and action from the remote API and passes the
 * result to the view. A loading state is shown first. The request runs on the io scheduler and its
 * result is handled on the main thread. The response's success flag decides whether the rows go to
 * setApiData or its message goes to a toast. The subAction value is read from preferences, where
 * the fragment clears it before opening a trip report.
 */
package com.welratec.logytrak.ui.reports.transportersummary

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.TransporterSummaryData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TransporterSummaryPresenter(val manager: IDataManager, val view: ITransporterSummaryView) {

    fun getTransporterSummaryData(fromTime: Long, toTime: Long, action: String) {
        view.showLoading()
        view.apply {

            manager.remote.getTransporterSummaryData(
                userId = manager.preference.userId,
                fromDate = fromTime,
                toDate = toTime,
                action = action,
                screenId = "2068",
                screnType = "Overview",
                entityId = 0,
                subAction = manager.preference.getString("subAction"),
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<TransporterSummaryData>>>(view) {
                    override fun onSuccess(response: ApiResponse<ArrayList<TransporterSummaryData>>) {
                        // When the flag is false, the server's message is shown and the view's
                        // data is not replaced.
                        if (response.isSuccess) {
                            view.setApiData(response.data)
                        } else {
                            view.makeToast(message = response.message)
                        }
                    }

                })
        }
    }

}
