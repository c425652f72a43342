/*
 * Holds the tooltip payload for one tracked vehicle as Gson reads it from JSON, where each field's
 * wire key comes from its @SerializedName annotation, not from the Kotlin name. The two nested
 * classes describe entries of lists inside that payload. All three classes implement Serializable,
 * so an instance can be written out whole, nested lists included.
 */
package com.welratec.logytrak.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Only the three address fields are declared nullable, so they are the ones callers are expected
 * to null-check. The property lastRunningDuration reads the key since_duration, so search by wire
 * key when matching it to server data.
 */
data class ToolTipDataItem(
    @SerializedName("angel") val angel: Float,
    @SerializedName("data_received_time") val dataReceivedTime: Long,
    @SerializedName("delay") val delay: String,
    @SerializedName("distance_unit") val distanceUnit: String,
    @SerializedName("speed") val speed: Int,
    @SerializedName("speed_unit") val speedUnit: String,
    @SerializedName("driver_contact_number") val driverContactNumber: String,
    @SerializedName("driver_name") val driverName: String,
    @SerializedName("est_arrival_time") val estArrivalTime: Long,
    @SerializedName("invoice_number") val invoiceNumber: String,
    @SerializedName("last_running_distance") val lastRunningDistance: Double,
    @SerializedName("since_duration") val lastRunningDuration: String,
    @SerializedName("lat") val lat: Double,
    @SerializedName("location_address") val locationAddress: String,
    @SerializedName("lon") val lon: Double,
    @SerializedName("port_info") val portInfo: ArrayList<PortInfo>,
    @SerializedName("tooltip_timeline") val tooltipTimeline: ArrayList<TooltipTimeline>,
    @SerializedName("trip_status") val tripStatus: Int,
    @SerializedName("vehicle_id") val vehicleId: Int,
    @SerializedName("vehicle_no") val vehicleNo: String,
    @SerializedName("customer_address") val customerAddress: String?,
    @SerializedName("source_address") val sourceAddress: String?,
    @SerializedName("destination_address") val destinationAddress: String?,
    @SerializedName("vehicle_status") val vehicleStatus: Int,
    @SerializedName("vehicle_status_at") val vehicleStatusAt: Int,
    @SerializedName("vehicle_type") val vehicleType: String
) : Serializable {

    // Builds a new LatLng from lat and lon on each access instead of storing one. Because it has
    // no backing field, it is neither serialized nor part of the data class's equals or hashCode.
    val position: LatLng
        get() = LatLng(lat, lon)

    // One entry of the port_info list: a port name with an integer status code.
    data class PortInfo(
        @SerializedName("port_name") val portName: String,
        @SerializedName("port_status") val portStatus: Int
    ) : Serializable

    // One entry of the tooltip_timeline list; eventTime is a Long, like the payload's other time
    // fields.
    data class TooltipTimeline(
        @SerializedName("event_location") val eventLocation: String,
        @SerializedName("event_time") val eventTime: Long,
        @SerializedName("event_type") val eventType: Int
    ) : Serializable
}
