/*
 * Fetches the trips of a single vehicle over a time range and passes them to the detail view. The
 * flow matches the summary presenter: it shows the loading indicator, sends the remote call with
 * the stored user id and the "subAction" preference, subscribes on the io scheduler and delivers
 * on the main thread. The action argument is fixed as "Open" rather than supplied by the caller. A
 * successful response forwards its data to setApiData; any other response shows its message as a
 * toast.
 */
package com.welratec.logytrak.ui.reports.vehicletripdetail

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.VehicleTripDetailData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class VehicleTripDetailPresenter(val manager: IDataManager, val view: IVehicleTripDetailView) {

    fun getTripDetailData(vehicleId: Int, fromTime: Long, toTime: Long) {
        view.showLoading()
        // vehicleId comes straight from the activity's extras, so it is 0 or -1 when the caller
        // omitted it.
        manager.getRemote().getVehicleTripDetailData(
            manager.getPreference().userId,
            vehicleId,
            fromTime,
            toTime,
            "Open",
            "0",
            "Overview",
            0,
            manager.getPreference().getString("subAction")
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<ApiResponse<ArrayList<VehicleTripDetailData>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<VehicleTripDetailData>>) {
                    if (response.isSuccess) {
                        view.setApiData(response.data)
                    } else view.makeToast(response.message)
                }
            })
    }
}
