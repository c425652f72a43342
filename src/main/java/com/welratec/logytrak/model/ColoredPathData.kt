package com.welratec.logytrak.model

import com.google.android.gms.maps.model.LatLng

/**
 * One playback path point with the colour its line is drawn in. Built on the device, never read
 * from JSON.
 */
data class ColoredPathData(
    val latLng: LatLng,
    val angle: Double,
    val color: Int,
    val vehicleStatus: String
)
