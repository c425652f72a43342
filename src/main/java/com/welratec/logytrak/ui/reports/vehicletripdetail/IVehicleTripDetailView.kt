/*
 * View contract that receives a list of vehicle trip detail data, possibly null.
 */
package com.welratec.logytrak.ui.reports.vehicletripdetail

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.VehicleTripDetailData

interface IVehicleTripDetailView : IBaseView {
    fun setApiData(data: ArrayList<VehicleTripDetailData>?)
}
