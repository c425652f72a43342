package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An authorised stoppage of an invoice. Every parameter has a default, so Stoppage() builds an
 * empty one and Gson keeps the defaults for missing keys. stoppageType holds a StoppageType value;
 * stoppageName is filled from that type's text.
 */
data class Stoppage(
    @SerializedName("consignment_invoice_iframe_id")
    var consignmentInvoiceIFrameId: Int = 0,
    @SerializedName("stoppage_type")
    var stoppageType: Int = 0,
    @SerializedName("stoppage_name")
    var stoppageName: String = "",
    @SerializedName("geofence_data_id")
    var geofenceDataId: Int = 0,
    @SerializedName("geofence_name")
    var geofenceName: String = "",
    @SerializedName("expected_arrival_time")
    var expectedArrivalTime: String = "",
    @SerializedName("expected_arrival_time_millis")
    var expectedArrivalTimeMillis: Long = 0,
    @SerializedName("halt_duration")
    var haltDuration: String = "",
    @SerializedName("halt_duration_millis")
    var haltDurationMillis: Long = 0
) : Serializable
