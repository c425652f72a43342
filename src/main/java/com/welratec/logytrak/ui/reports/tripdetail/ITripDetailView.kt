/*
 * View contract that receives a trip detail list, possibly null.
 */
package com.welratec.logytrak.ui.reports.tripdetail

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.TripDetailData

interface ITripDetailView : IBaseView {
    fun setTripDetailApiData(list: ArrayList<TripDetailData>?)
}
