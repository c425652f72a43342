package com.welratec.logytrak.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem
import java.io.Serializable

/**
 * One vehicle of the live tracking answer. ClusterItem lets the map clusterer group vehicles by
 * position; Serializable lets it travel to the vehicle detail screen in an Intent. A plain class,
 * so two items are equal only when they are the same instance.
 */
class LiveTrackingData(
    @SerializedName("vehicle_id")
    val vehicleId: Int = 0,
    @SerializedName("vehicle_no")
    val vehicleNumber: String = "",
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("lon")
    val lon: Double = 0.0,
    /**
     * Heading in degrees; 0 means none was reported and the screen derives one from movement.
     */
    @SerializedName("angle")
    var angle: Float = 0f,
    @SerializedName("trip_status")
    val tripStatus: Int = 0,
    @SerializedName("vehicle_status")
    val vehicleStatus: Int = 0,
    @SerializedName("vehicle_status_at")
    val vehicleStatusAt: Int = 0,
    @SerializedName("vehicle_type")
    val vehicleType: String = "",
    @SerializedName("location")
    val location: String = "",
    @SerializedName("received_date")
    val receivedDate: String = "",
    @SerializedName("received_time")
    val receivedTime: String = "",
    @SerializedName("duration")
    val duration: String = ""
) : ClusterItem, Serializable {

    override fun getPosition(): LatLng {
        return LatLng(lat, lon)
    }

    /**
     * No title and no snippet, so markers carry no text.
     */
    override fun getTitle(): String? {
        return null
    }

    override fun getSnippet(): String? {
        return null
    }
}
