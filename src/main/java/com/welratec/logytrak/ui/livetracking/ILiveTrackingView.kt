package com.welratec.logytrak.ui.livetracking

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.GeoFenceData
import com.welratec.logytrak.model.LiveTrackingData

interface ILiveTrackingView : IBaseView {
    fun setApiData(alLiveTrackingData: ArrayList<LiveTrackingData>?)

    /**
     * jsonString is the same list as JSON, for storing.
     */
    fun setGeoFenceData(geoFenceData: ArrayList<GeoFenceData>?, jsonString: String)
}
