package com.welratec.logytrak.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * geoType 1 is a circle and 2 a square, both around the first location with geoArea (km) as
 * radius or half side; 3 is a polygon through every location.
 */
data class GeoFenceData(
    @SerializedName("geo_type")
    val geoType: Int = 0,
    @SerializedName("geo_area")
    val geoArea: Double = 0.0,
    @SerializedName("geo_fence_location")
    val geoFenceLocation: ArrayList<GeoFenceLocation> = arrayListOf()
) {
    data class GeoFenceLocation(
        @SerializedName("lat")
        val lat: Double = 0.0,
        @SerializedName("lng")
        val lng: Double = 0.0
    ) {
        // Computed on every read, so it has no field and Gson neither writes nor reads it.
        val position: LatLng
            get() = LatLng(lat, lng)
    }
}
