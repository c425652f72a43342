/*
 * View contract that receives a list of trip summary data, possibly null.
 */
package com.welratec.logytrak.ui.reports.tripsummary

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.TripSummaryData

interface ITripSummaryView : IBaseView {
    fun setTripSummaryData(list: ArrayList<TripSummaryData>?)
}
