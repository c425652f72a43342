/*
 * Fetches the trip summary list for one transporter and time range and hands the result to the
 * view. A loading indicator is shown first. The remote call combines the stored user id and the
 * "subAction" preference with fixed arguments. The request runs on the io scheduler, and the
 * result is delivered on the Android main thread. A successful response passes its data, possibly
 * null, to setApiData; any other response shows its message as a toast.
 */
package com.welratec.logytrak.ui.reports.vehicletrip

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.VehicleTripData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class VehicleTripSummaryPresenter(
    val manager: IDataManager,
    val view: IVehicleTripSummaryView
) {

    /**
     * fromTime and toTime are epoch milliseconds, and action is forwarded unchanged to the remote
     * call.
     */
    fun getTripSummaryData(transporterId: Int, fromTime: Long, toTime: Long, action: String) {
        view.showLoading()
        manager.getRemote().getVehicleTripData(
            manager.getPreference().userId,
            transporterId,
            fromTime,
            toTime,
            action,
            "0",
            "Overview",
            0,
            manager.getPreference().getString("subAction")
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<ApiResponse<ArrayList<VehicleTripData>>>(view) {
                // Only the success callback is overridden; other outcomes are left to
                // BaseObserver, which also receives the view.
                override fun onSuccess(response: ApiResponse<ArrayList<VehicleTripData>>) {
                    if (response.isSuccess) {
                        view.setApiData(response.data)
                    } else view.makeToast(response.message)
                }
            })
    }
}
