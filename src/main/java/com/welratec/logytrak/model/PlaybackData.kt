/*
 * Holds one trip-playback response as Gson reads it, with the JSON keys mapped through
 * SerializedName. The top level carries vehicle, driver and trip details and three nested lists:
 * path points, stoppages and geofences. Geofence points and stoppages build a map LatLng from
 * their coordinates on request. Stoppages also carry screen state that no JSON key fills: a map
 * marker that is set later and a visibility flag.
 */
package com.welratec.logytrak.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.annotations.SerializedName

data class PlaybackData(
    @SerializedName("vehicle_name")
    val vehicleName: String,

    @SerializedName("vehicle_type")
    val vehicleType: String,

    @SerializedName("trip_id")
    val tripId: Int,

    @SerializedName("driver_name")
    val driverName: String,

    @SerializedName("driver_number")
    val driverNumber: String,

    @SerializedName("trip_status")
    val tripStatus: Int,

    @SerializedName("trip_delay")
    val tripDelay: String,

    @SerializedName("stoppage")
    val stoppages: ArrayList<Stoppages>,

    @SerializedName("path")
    val pathData: ArrayList<PathData>,

    @SerializedName("geofences")
    val geoFencesData: ArrayList<GeoFences>
) {
    /**
     * One recorded point on the trip path; every value is stored exactly as it arrives, with no
     * unit or time conversion here.
     */
    class PathData(
        @SerializedName("lat")
        val lat: Double,
        @SerializedName("lng")
        val lng: Double,
        @SerializedName("angle")
        val angle: Double,
        @SerializedName("speed")
        val speed: Int,
        @SerializedName("vehicle_status")
        val vehicleStatus: Int,
        @SerializedName("date_time")
        val dateTime: Long
    )

    class GeoFences(
        @SerializedName("geofence_id")
        val geoFenceId: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("type")
        val type: Int,
        @SerializedName("region")
        val region: Double,
        @SerializedName("tolerence")
        val tolerence: Double,
        @SerializedName("area_type")
        val areaType: String,
        @SerializedName("points")
        val geoFencePonints: ArrayList<GeoFencePonints>

    ) {
        /**
         * One vertex of the geofence; the list keeps the order that the JSON gives.
         */
        class GeoFencePonints(
            @SerializedName("lat")
            val lat: Double,
            @SerializedName("lng")
            val lng: Double
        ) {
            /**
             * Builds a new LatLng on each call; nothing is cached.
             */
            fun position(): LatLng {
                return LatLng(lat, lng)
            }
        }
    }

    class Stoppages(
        @SerializedName("category")
        val category: Int,

        @SerializedName("sub_category")
        val subCategory: Int,

        @SerializedName("title")
        val title: String,

        @SerializedName("date_time")
        val dateTime: Long,

        @SerializedName("duration")
        val duration: String,

        @SerializedName("delay")
        val delay: String,

        @SerializedName("lat")
        val lat: Double,

        @SerializedName("lng")
        val lng: Double
    ) {
        /**
         * No JSON key fills this field; reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var marker: Marker
        /**
         * No JSON key fills this field; when built through the constructor, a stoppage starts out
         * visible.
         */
        var isVisibleFromDialog: Boolean = true
        fun position(): LatLng {
            return LatLng(lat, lng)
        }
    }
}
