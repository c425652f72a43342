package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

/**
 * vehicleStatus tells which graph the list belongs to: 0 distance, 1 running, 2 parking,
 * 3 inactive.
 */
data class DashboardGraphData(
    @SerializedName("vehicle_status")
    val vehicleStatus: Int = 0,
    @SerializedName("vehicle_distances")
    val vehicleDistances: ArrayList<VehicleDistances> = arrayListOf()
) {
    data class VehicleDistances(
        @SerializedName("vehicle_name")
        val vehicleName: String = "",
        @SerializedName("distance")
        val distance: Float = 0f
    )
}
