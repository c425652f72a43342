package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

/**
 * One trip of a vehicle. vehicleStatus holds the trip status: 0 auto completed, 2 force
 * completed, any other value running. distance is a number so the screen can add it up.
 */
data class VehicleTripDetailData(
    @SerializedName("invoice_no")
    val vehicleInvoiceNum: String = "",
    @SerializedName("trip_status")
    val vehicleStatus: Int = 0,
    @SerializedName("from_address")
    val fromAddress: String = "",
    @SerializedName("start_sap_code")
    val startSapCode: String = "",
    @SerializedName("from_date_time")
    val fromDateTime: Long = 0,
    @SerializedName("to_address")
    val toAddress: String = "",
    @SerializedName("end_sap_code")
    val endSapCode: String = "",
    @SerializedName("to_date_time")
    val toDateTime: Long = 0,
    @SerializedName("distance")
    val distance: Double = 0.0,
    @SerializedName("distance_unit")
    val distanceUnit: String = "",
    @SerializedName("running")
    val running: String = "",
    @SerializedName("delay")
    val delay: String = "",
    @SerializedName("stops")
    val stops: Int = 0,
    @SerializedName("violation")
    val violation: Int = 0
)
