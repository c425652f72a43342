/*
 * Holds per-transporter totals read from JSON. Because every parameter has a default, Gson keeps
 * those defaults for missing keys.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * distance and running stay as the server's strings, with the unit sent separately in
 * distanceUnit.
 */
data class TransporterSummaryData(
    @SerializedName("transporter_id")
    val transporterId: Int = 0,
    @SerializedName("transporter_name")
    val transporterName: String = "",
    @SerializedName("total_vehicle")
    val totalVehicle: Int = 0,
    @SerializedName("total_trips")
    val totalTrips: Int = 0,
    @SerializedName("distance")
    val distance: String = "",
    @SerializedName("distance_unit")
    val distanceUnit: String = "",
    @SerializedName("running")
    val running: String = "",
    @SerializedName("violation")
    val violation: Int = 0
) : Serializable
