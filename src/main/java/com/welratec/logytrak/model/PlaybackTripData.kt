package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One trip of a vehicle. An endTime of 0 or below means the trip is still running. tripStatus 0 is
 * auto completed, 2 force completed, any other value running.
 */
data class PlaybackTripData(
    @SerializedName("trip_id")
    val tripId: Int = 0,
    @SerializedName("trip_start_location")
    val startLocation: String = "",
    @SerializedName("trip_start_time")
    val startTime: Long = 0,
    @SerializedName("trip_end_location")
    val endLocation: String = "",
    @SerializedName("trip_end_time")
    val endTime: Long = 0,
    @SerializedName("trip_status")
    val tripStatus: Int = 0
) : Serializable
