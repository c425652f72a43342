/*
 * Base ViewModel that gives subclasses a preference store, a remote API service and a builder for
 * JSON request bodies. The preference store and API service both come from getInstance calls that
 * take the application instance. getJsonProperty reads the user id from that preference store, so
 * every body it builds carries the stored user. The companion constants hold the key names that
 * callers pass as the first element of each pair.
 */
package com.welratec.logytrak.base

import androidx.lifecycle.ViewModel

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.welratec.logytrak.data.prefrence.IPreference
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.remote.ApiService
import com.welratec.logytrak.data.remote.MyRetrofit

open class BaseViewModel : ViewModel() {
    /**
     * Needs BaseApplication.instance set before the first call, otherwise the !! throws a
     * NullPointerException.
     */
    fun getPreference(): IPreference =
        PreferenceImpl.getInstance(BaseApplication.instance!!)

    fun getRemote(): ApiService {
        // Passes the preference store along with the application instance.
        return MyRetrofit.getInstance(BaseApplication.instance!!, getPreference())
    }

    /**
     * Builds a body that always starts with user_id and a fixed project_id of 34, then adds each
     * pair in argument order. A pair whose key is already present replaces the earlier value, so
     * passing PARAM_USER_ID overrides the stored user. For example, ("vehicle_id" to 5, "mode" to
     * "live") gives user_id, project_id 34, vehicle_id 5 and mode "live".
     */
    fun getJsonProperty(vararg requestParams: Pair<String, Any?>): JsonObject {
        val json = JsonObject()
        json.addProperty("user_id", getPreference().getUserId())
        json.addProperty("project_id", 34)
        for (requestParam in requestParams) {
            // Each branch picks the Gson overload that keeps the value's JSON type. The
            // toString-and-parse round trip returns the same number or boolean.
            when (requestParam.second) {
                is Int -> {
                    json.addProperty(requestParam.first, requestParam.second.toString().toInt())
                }
                is Long -> {
                    json.addProperty(requestParam.first, requestParam.second.toString().toLong())
                }
                is Float -> {
                    json.addProperty(requestParam.first, requestParam.second.toString().toFloat())
                }
                is Double -> {
                    json.addProperty(requestParam.first, requestParam.second.toString().toDouble())
                }
                is Boolean -> {
                    json.addProperty(requestParam.first, requestParam.second.toString().toBoolean())
                }
                is JsonArray -> {
                    // This branch is tested before the general JsonElement branch, but both attach
                    // the element as-is.
                    json.add(requestParam.first, requestParam.second as JsonArray)
                }
                is JsonElement -> {
                    json.add(requestParam.first, requestParam.second as JsonElement)
                }
                else -> {
                    // Strings and any other type are stored as text. A null value matches no `is`
                    // check and lands here, so it becomes the string "null" rather than JSON null.
                    json.addProperty(requestParam.first, requestParam.second.toString())
                }
            }
        }
        return json
    }

    companion object {
        const val PARAM_DESTINATION_AREA_CODE = "destination_area_code"
        const val PARAM_SOURCE_AREA_CODE = "source_area_code"
        const val PARAM_CHALLAN_NUMBER = "challan_number"
        const val PARAM_CONSIGNMENT_INVOICE_IFRAME_ID = "consignment_invoice_iframe_id"
        const val PARAM_COMPANY = "company"
        const val PARAM_TRANSPORTER = "transporter"
        const val PARAM_VEHICLE = "vehicle"
        const val PARAM_DESTINATION = "destination"
        const val PARAM_SOURCE = "source"
        const val PARAM_INVOICE_NUMBER = "invoice_number"
        const val PARAM_PRODUCT_CODE = "product_code"
        const val PARAM_GEOFENCE_DATA_ID = "geofence_data_id"
        const val PARAM_SOURCE_ID = "source_id"
        const val PARAM_DESTINATION_ID = "destination_id"
        const val PARAM_INVOICE_ID = "invoice_id"
        const val PARAM_PRODUCT_ID = "product_id"
        const val PARAM_COMPANY_ID = "company_id"
        const val PARAM_VEHICLE_ID = "vehicle_id"
        const val PARAM_TRANSPORTER_ID = "transporter_id"
        const val PARAM_USER_ID = "user_id"
        const val PARAM_PROJECT_ID = "project_id"
        const val PARAM_EXPECTED_DELIVERY = "expected_delivery"
        const val PARAM_SOURCE_SAP = "source_sap"
        const val PARAM_DESTINATION_SAP = "destination_sap"
        const val PARAM_DISPATCH_TIME = "dispatch_time"
        const val PARAM_QUANTITY = "quantity"
        const val PARAM_EXPECTED_ARRIVAL_TIME = "expected_arrival_time"
        const val PARAM_GEOFENCE_NAME = "geofence_name"
        const val PARAM_HALT_DURATION = "halt_duration"
        const val PARAM_EXPECTED_ROUTE_CODE = "route_code"
        const val PARAM_UNIT = "unit"
        const val PARAM_STOPPAGE_TYPE = "stoppage_type"
        const val PARAM_TRIP_START_AND_END_POINT_SAME = "trip_start_and_end_point_same"
        const val PARAM_LAST_HOUR_DELIVERY_NOTIFICATION_HOUR =
            "last_hour_delivery_notification_hour"
        const val PARAM_STOPPAGES = "stoppages"
        const val PARAM_FROM_DATE_TIME = "from_date_time"
        const val PARAM_TO_DATE_TIME = "to_date_time"
        const val PARAM_MODE = "mode"
    }
}
