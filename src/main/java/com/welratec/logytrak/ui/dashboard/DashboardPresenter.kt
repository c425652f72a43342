/*
 * Fetches dashboard vehicle data and dashboard graph data from the remote source and passes each
 * result to an IDashboardView. Each request runs on the io scheduler and delivers its result on
 * the Android main thread, so the view callbacks run on the UI thread. A successful response's
 * data goes to the matching view setter, and a failed one is shown as a toast with its message.
 * The presenter keeps no state of its own beyond the data manager and view it is given.
 */
package com.welratec.logytrak.ui.dashboard

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.DashboardGraphData
import com.welratec.logytrak.model.LiveTrackingData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class DashboardPresenter(
    private val dataManager: DataManager,
    private val view: IDashboardView
) {
    /**
     * When isFirstTimeCall is false, every argument after the user id is null. Only a first-time
     * call sends the fixed filter values and the stored subAction preference.
     */
    fun getDashboardData(isFirstTimeCall: Boolean) {
        dataManager
            .getRemote()
            .getDashboardData(
                dataManager.getPreference().userId,
                if (isFirstTimeCall) "Open" else null,
                if (isFirstTimeCall) "2551" else null,
                if (isFirstTimeCall) "Overview" else null,
                if (isFirstTimeCall) "0" else null,
                if (isFirstTimeCall) dataManager.getPreference().getString("subAction") else null
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<LiveTrackingData>>>(view) {
                public override fun onSuccess(response: ApiResponse<ArrayList<LiveTrackingData>>) {
                    if (response.isSuccess) {
                        view.setDashboardData(response.data)
                    } else {
                        view.makeToast(response.message)
                    }
                }
            })
    }

    fun getDashboardGraphData() {
        // Only this request calls showLoading before subscribing; getDashboardData does not.
        view.showLoading()
        dataManager
            .getRemote()
            .getDashboardGraphData("https://api.myjson.com/bins/b4yai")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<DashboardGraphData>>>(view) {
                public override fun onSuccess(response: ApiResponse<ArrayList<DashboardGraphData>>) {
                    if (response.isSuccess) {
                        view.setDashboardGraph(response.data)
                    } else {
                        view.makeToast(response.message)
                    }
                }
            })
    }
}
