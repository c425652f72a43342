/*
 * Holds one vehicle's status as decoded by Gson: the vehicle number, a Long date_time, the
 * location, a duration string and an integer status code.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

data class VehicleStatusData(
    @SerializedName("vehicle_no")
    val vehicleNo: String,
    @SerializedName("date_time")
    val dateTime: Long = 0L,
    @SerializedName("location")
    val location: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("vehicle_status")
    val vehicleStatus: Int
)
