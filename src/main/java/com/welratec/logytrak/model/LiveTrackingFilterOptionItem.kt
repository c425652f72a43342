package com.welratec.logytrak.model

/**
 * One option of the live tracking filter panel. filterOptionBackgroundColor is a "#rrggbb" string.
 */
data class LiveTrackingFilterOptionItem(
    val filterOption: String,
    val filterOptionBackgroundColor: String,
    val isFromTripFilter: Boolean
)
