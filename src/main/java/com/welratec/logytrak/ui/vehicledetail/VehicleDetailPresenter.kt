/*
 * Fetches the vehicle detail screen's data through the remote source of IDataManager and passes
 * each result to IVehicleDetailView. Every request reads the user id from preferences, runs on the
 * RxJava io scheduler and delivers its response on the Android main thread. A successful response
 * goes to a view setter, and a failed one becomes a toast showing the server message. The tooltip
 * request also forwards the stored "subAction" preference, which the vehicle status screen blanks
 * before opening this screen unless the tapped vehicle's status is 4.
 */
package com.welratec.logytrak.ui.vehicledetail

import com.google.gson.JsonObject
import com.welratec.logytrak.base.BaseObserver
import com.welratec.logytrak.base.BaseObserverWithOldResult
import com.welratec.logytrak.data.IDataManager
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.data.remote.ApiResponseWithOldResult
import com.welratec.logytrak.model.ToolTipDataItem
import com.welratec.logytrak.model.UserConfigurationData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VehicleDetailPresenter(private val manager: IDataManager, private val view: IVehicleDetailView) {

    /**
     * Loads tooltip data for one vehicle; the fixed arguments "Open", "0", "Overview" and 0 are
     * passed as they stand, and unlike setShareLocation this method shows no loading state first.
     */
    fun getToolTipVehicleData(vehicleId: Int) {
        manager.remote.getToolTipData(manager.preference.userId,vehicleId,"Open", "0","Overview", 0,manager.preference.getString("subAction"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<ToolTipDataItem>>(view) {
                    override fun onSuccess(response: ApiResponse<ToolTipDataItem>) {
                        if (response.isSuccess) {
                            view.setApiData(response.data)
                        } else {
                            view.makeToast(response.message)
                        }
                    }
                })
    }

    fun getUserConfiguration() {
        // Requests the user's configuration with the fixed argument "34", the same literal the
        // vehicle status request sends.
        manager.remote.getUserConfiguration(manager.preference.userId, "34")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<UserConfigurationData>>(view) {
                    override fun onSuccess(response: ApiResponse<UserConfigurationData>) {
                        if (response.isSuccess) {
                            view.setUserConfiguration(response.data)
                        } else {
                            view.makeToast(response.message)
                        }
                    }
                })
    }

    /**
     * Shows loading before the request starts; a null imei is sent as an empty string rather than
     * null.
     */
    fun setShareLocation(imei: String?, vehicleId: Int, vehicleType: String, location: String, email: String, mobile: String, validity: String) {
        view.showLoading()
        manager.remote.setShareLocation(manager.preference.userId, imei.orEmpty(),location,validity,vehicleId,mobile,email,vehicleType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserverWithOldResult<ApiResponseWithOldResult<JsonObject>>(view) {
                    override fun onSuccess(response: ApiResponseWithOldResult<JsonObject>) {
                        if (response.isSuccess) {
                            // Reads the EMAIL and SMS members of the returned JSON object; if data
                            // is null or a member is absent, the ?. chain passes null for that
                            // value instead of throwing.
                            view.setShareLocationResponse(response.data?.get("EMAIL")?.asString, response.data?.get("SMS")?.asString)
                        } else {
                            view.makeToast(response.message)
                        }
                    }
                })
    }

}
