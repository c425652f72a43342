/*
 * Holds one vehicle's trip totals read from JSON, and it can be passed in an Intent.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Unlike VehicleTripDetailData, distance here is a String, shown as received rather than added up.
 */
data class VehicleTripData(
    @SerializedName("vehicle_id")
    val vehicleId: Int = 0,
    @SerializedName("vehicle_no")
    val vehicleNumber: String = "",
    @SerializedName("trips")
    val trips: Int = 0,
    @SerializedName("distance")
    val distance: String = "",
    @SerializedName("distance_unit")
    val distanceUnit: String = "",
    @SerializedName("running")
    val running: String = "",
    @SerializedName("stops")
    val stops: Int = 0,
    @SerializedName("delay")
    val delay: String = "",
    @SerializedName("violation")
    val violation: Int = 0
) : Serializable
