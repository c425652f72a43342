/*
 * View contract that receives a vehicle trip list, which may be null.
 */
package com.welratec.logytrak.ui.reports.vehicletrip

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.VehicleTripData

interface IVehicleTripSummaryView : IBaseView {
    fun setApiData(list: ArrayList<VehicleTripData>?)
}
