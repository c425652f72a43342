/*
 * Describes one parked object that a map clustering manager can group. Gson fills the annotated
 * fields from JSON keys, and the clustering code reads only the position and the two empty text
 * values.
 */
package com.welratec.logytrak.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem

class ParkingObjectData : ClusterItem {
    @SerializedName("location")
    val location: String
    @SerializedName("angle")
    val angle: Float
    @SerializedName("object_number")
    val objectNumber: String
    @SerializedName("object_type")
    val objectType: String
    @SerializedName("object_status")
    val objectStatus: String
    @SerializedName("lat")
    val lat: Double
    @SerializedName("lon")
    val lon: Double
    @SerializedName("object_id")
    val objectId: Int
    @SerializedName("imei_no")
    val imeiNo: String

    constructor(
        location: String,
        angle: Float,
        objectNumber: String,
        objectType: String,
        objectStatus: String,
        lat: Double,
        lon: Double,
        objectId: Int,
        imeiNo: String
    ) {
        this.location = location
        this.angle = angle
        this.objectNumber = objectNumber
        this.objectType = objectType
        this.objectStatus = objectStatus
        this.lat = lat
        this.lon = lon
        this.objectId = objectId
        this.imeiNo = imeiNo
    }

    /**
     * A new LatLng is built from lat and lon on each call, so the cluster position always follows
     * the stored coordinates rather than the location text.
     */
    override fun getPosition(): LatLng {
        return LatLng(lat, lon)
    }

    /**
     * Both title and snippet return empty strings, so any marker text must come from elsewhere.
     */
    override fun getTitle(): String {
        return ""
    }

    override fun getSnippet(): String {
        return ""
    }
}
