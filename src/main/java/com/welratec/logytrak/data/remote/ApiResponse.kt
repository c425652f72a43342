/*
 * Generic Gson model for responses with a numeric result code, a language code, a message and a
 * typed data payload.
 */
package com.welratec.logytrak.data.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse<T> {
    @Expose
    @SerializedName("result")
    var result: Int? = null

    @Expose
    @SerializedName("LNGCODE")
    var lngCode: String? = null

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("data")
    var data: T? = null

    /**
     * True only when result is exactly 1, so a null or missing result counts as failure.
     */
    val isSuccess: Boolean
        get() = result == 1

    companion object {
        /**
         * Builds a response with result 0, so isSuccess is false and data stays null.
         */
        fun <T> getErrorApi(): ApiResponse<T> {
            val apiResponse = ApiResponse<T>()
            apiResponse.result = 0
            return apiResponse
        }
    }
}
