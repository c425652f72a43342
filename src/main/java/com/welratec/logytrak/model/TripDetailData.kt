/*
 * Carries the detail of one trip, decoded by Gson from snake_case JSON keys: the vehicle, driver,
 * invoice, product and transporter names, start and end times as Long values, and the running,
 * delay, violation, stop and distance figures kept as strings.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key trip_status fills the tripType property.
 */
data class TripDetailData(
    @SerializedName("vehicle_no")
    val vehicleNo: String,
    @SerializedName("trip_start_date_time")
    val startDateTime: Long,
    @SerializedName("trip_end_date_time")
    val endDateTime: Long,
    @SerializedName("invoice_no")
    val invoiceNo: String,
    @SerializedName("driver_name")
    val driverName: String,
    @SerializedName("product_name")
    val productName: String,
    @SerializedName("running_duration")
    val runningDuration : String,
    @SerializedName("delay")
    val delay: String,
    @SerializedName("violation")
    val violation: String,
    @SerializedName("stop_duration")
    val stopDuration: String,
    @SerializedName("distance")
    val distance: String,
    @SerializedName("distance_unit")
    val distanceUnit: String,
    @SerializedName("trip_status")
    val tripType: Int,
    @SerializedName("transporter_name")
    val transportername:String
)
