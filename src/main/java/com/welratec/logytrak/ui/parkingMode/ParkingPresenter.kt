/*
 * Loads parking map objects for a user and hands them to an IParkingView. The request subscribes
 * on the io scheduler and is observed on the Android main thread, so the view is updated on the UI
 * thread.
 */
package com.welratec.logytrak.ui.parkingMode

import com.welratec.logytrak.base.BaseObserverWithOldResult
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponseWithOldResult
import com.welratec.logytrak.model.ParkingObjectData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ParkingPresenter(val manager: IDataManager, val view: IParkingView) {

    /**
     * Nothing is cached, so each call issues a new remote request.
     */
    fun getAllVehicles(userId: Int) {
        manager.getRemote().getParkingMapObjectData(userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(object :
                BaseObserverWithOldResult<ApiResponseWithOldResult<ArrayList<ParkingObjectData>>>(view) {
                override fun onSuccess(response: ApiResponseWithOldResult<ArrayList<ParkingObjectData>>) {
                    // A response with null data is dropped, and the view gets no call.
                    if (response.data != null) {
                        this@ParkingPresenter.view.setAllVehicles(response.data)
                    }
                }
            })
    }
}
