/*
 * Loads playback data for the view: the trips of one vehicle in a time range, then the points of
 * one chosen trip, both for the user id held in preferences. Each call shows loading, subscribes
 * on the io scheduler and delivers on the main thread to a BaseObserver built with the view. A
 * response that is not flagged as successful shows its message as a toast instead of passing data
 * on.
 */
package com.welratec.logytrak.ui.playback

import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.PlaybackData
import com.welratec.logytrak.model.PlaybackTripData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PlaybackPresenter(private val manager: IDataManager, private val view: IPlayBackView) {

    fun getPlayBackTripData(vehicleId: Int, fromTime: Long, toTime: Long) {
        view.showLoading()
        manager.remote.getPlaybackTrip(manager.preference.userId, vehicleId, fromTime, toTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<ArrayList<PlaybackTripData>>>(view) {
                override fun onSuccess(response: ApiResponse<ArrayList<PlaybackTripData>>) {
                    // A delivered response can still carry a failure flag, so the flag is checked
                    // before response.data is handed to the view.
                    if (response.isSuccess) {
                        view.setPlaybackTrip(response.data)
                    } else {
                        view.makeToast(response.message)
                    }
                }
            })
    }

    fun getPlaybackData(tripId: Int, vehicleId: Int) {
        view.showLoading()
        manager.remote.getPlaybackData(manager.preference.userId, vehicleId, tripId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<PlaybackData>>(view) {
                override fun onSuccess(response: ApiResponse<PlaybackData>) {
                    if (response.isSuccess) {
                        view.setPlayBackData(response.data)
                    } else {
                        view.makeToast(response.message)
                    }
                }
            })
    }
}
