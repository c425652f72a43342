/*
 * Takes the dashboard's vehicle list and its graph series from the presenter; either list may be
 * null.
 */
package com.welratec.logytrak.ui.dashboard

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.DashboardGraphData
import com.welratec.logytrak.model.LiveTrackingData

interface IDashboardView : IBaseView {
    fun setDashboardData(dashboardData: ArrayList<LiveTrackingData>?)
    fun setDashboardGraph(dashboardGraphData: ArrayList<DashboardGraphData>?)
}
