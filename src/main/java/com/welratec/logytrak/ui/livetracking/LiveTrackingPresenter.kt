/*
 * Fetches live tracking and geofence data for a view through the remote data source, subscribing
 * on the io scheduler and observing results on the Android main thread. Each response goes to a
 * BaseObserver bound to the view. A successful response hands its data to the view; otherwise the
 * response message is shown as a toast.
 */
package com.welratec.logytrak.ui.livetracking

import com.google.gson.Gson
import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.GeoFenceData
import com.welratec.logytrak.model.LiveTrackingData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiveTrackingPresenter(private val manager: IDataManager, private val view: ILiveTrackingView) {

    /**
     * On a first-time call the action, three fixed filter values and the stored subAction
     * preference are sent. Later calls pass null for all five, leaving only the user id and
     * vehicleStatusAt.
     */
    fun getLiveTrackingData(vehicleStatusAt: Int, isFirstTimeCall: Boolean, action: String?) {
        manager.getRemote().getLiveTrackingData(
            manager.getPreference().getUserId(),
            vehicleStatusAt,
            if (isFirstTimeCall) action else null,
            if (isFirstTimeCall) "2480" else null,
            if (isFirstTimeCall) "Overview" else null,
            if (isFirstTimeCall) "0" else null,
            if (isFirstTimeCall) manager.getPreference().getString("subAction") else null
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<LiveTrackingData>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<LiveTrackingData>>) {
                    if (response.isSuccess) {
                        view.setApiData(response.data)
                    } else {
                        view.makeToast(response.message)
                    }
                }
            })
    }


    fun getGeoFenceData() {
        view.showLoading()

        val url = "https://api.myjson.com/bins/lynja"

        manager.getRemote().getGeoFenceData(url).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<GeoFenceData>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<GeoFenceData>>) {
                    if (response.isSuccess) {
                        // The view receives both the parsed list and a Gson JSON serialization of
                        // that same list.
                        view.setGeoFenceData(
                            response.data,
                            Gson().toJson(response.data)
                        )
                    } else {
                        view.makeToast(response.message)
                    }

                }
            })

    }
}
