/*
 * View contract that receives a list of live tracking data, possibly null.
 */
package com.welratec.logytrak.ui.vehiclestatus

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.LiveTrackingData

interface IVehicleStatusView : IBaseView {
    fun setApiData(data: ArrayList<LiveTrackingData>?)
}
