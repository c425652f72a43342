/*
 * Builds the query path for each mobile service call as a compile-time string constant that joins
 * a shared prefix with a server method name. Because they are const, the paths can be used
 * wherever constants are required, such as annotation arguments.
 */
package com.welratec.logytrak.data.remote

object ApiConstant {

    private const val MOBILE_SERVICES = "mobileservice"
    private const val METHOD = "method"
    /**
     * Expands to mobileservice?method=, so every path below is relative and carries the method
     * name as a query parameter.
     */
    private const val BASE_URL = "$MOBILE_SERVICES?$METHOD="

    /**
     * For example, this becomes mobileservice?method=doLogin.
     */
    const val METHOD_DO_LOGIN = BASE_URL + "doLogin"
    const val METHOD_CHECK_LOGYTRACK_SHARE_LOCATION_CONFIGURATION =
        BASE_URL + "checkLogytrackShareLocationConfiguration"
    const val METHOD_CHECK_LOGYTRACK_GET_SHARE_LOCATION = BASE_URL + "getShareLocation"
    const val METHOD_CHANGE_PASSWORD = BASE_URL + "changePassword"
    const val METHOD_DO_LOGOUT = BASE_URL + "doLogout"
    const val METHOD_GET_LOGYTRACK_LIVE_TRACKING_DATA = BASE_URL + "getLogytrackLiveTrackingData"
    const val METHOD_GET_PARKING_MAP_OBJECT_DATA = BASE_URL + "getParkingMapObjectData"
    const val METHOD_GET_PARKING_VIOLATION_OBJECT_DATA =
        BASE_URL + "getParkingViolationObjectData"
    const val METHOD_GET_LOGYTRACK_TOOLTIP_DATA = BASE_URL + "getLogytrackTooltipData"
    const val METHOD_GET_LOGYTRACK_PLAYBACK_DATA = BASE_URL + "getLogytrackPlayBackData"
    const val METHOD_GET_LOGYTRACK_PLAYBACK_TRIP = BASE_URL + "getLogytrackPlaybackTrip"
    const val METHOD_GET_LOGYTRACK_OBJECT_STATUS = BASE_URL + "getLogyTrakObjectStatusReport"
    const val METHOD_GET_LOGYTRACK_TRIP_SUMMARY = BASE_URL + "getLogytrackTripSummary"
    const val METHOD_GET_LOGYTRACK_TRIP_DETAIL = BASE_URL + "getLogytrackTripDetail"
    const val METHOD_GET_LOGYTRACK_TRANSPORTER_SUMMARY =
        BASE_URL + "getLogytrackTransporterSummary"
    const val METHOD_GET_LOGYTRACK_VEHICLE_TRIP_SUMMARY =
        BASE_URL + "getLogytrackVehicleTripSummary"
    const val METHOD_GET_LOGYTRACK_VEHICLE_TRIP_DETAIL =
        BASE_URL + "getLogytrackVehicleTripDetail"
    const val METHOD_GET_LOGYTRACK_VIOLATION_SUMMARY =
        BASE_URL + "getLogytrackViolationSummary"
    const val METHOD_GET_LOGYTRACK_VIOLATION_DETAIL =
        BASE_URL + "getLogytrackViolationDetail"
    /**
     * Sends the server method getToConnectStatus, whose name does not match the constant's.
     */
    const val METHOD_GET_ACTIVATION_STATUS =
        BASE_URL + "getToConnectStatus"
    /**
     * Requests filter data from getFilterDataForLogyTrak despite the invoice-based constant name.
     */
    const val METHOD_GET_INVOICE_FILTER =
        BASE_URL + "getFilterDataForLogyTrak"
    const val METHOD_GET_INVOICE_OVERVIEW =
        BASE_URL + "getLogytrakInvoiceData"

    /**
     * The only set-style method in the list; it maps to setLogytrakInvoiceData.
     */
    const val METHOD_SET_LOGY_TRACK_INVOICE_DATA =
        BASE_URL + "setLogytrakInvoiceData"
}
