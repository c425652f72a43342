/*
 * Gson model for responses that report the outcome as a RESULT string, with MSG and DATA fields.
 * It mirrors ApiResponse but uses a text result instead of a number.
 */
package com.welratec.logytrak.data.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponseWithOldResult<T> {

    @Expose
    @SerializedName("RESULT")
    var result: String? = null

    @Expose
    @SerializedName("LNGCODE")
    var lngCode: String? = null

    @Expose
    @SerializedName("MSG")
    var message: String = ""

    @Expose
    @SerializedName("DATA")
    var data: T? = null

    /**
     * The match is case-insensitive, so "success" also counts; a null result compares unequal and
     * yields false.
     */
    val isSuccess: Boolean
        get() = result.equals("SUCCESS", ignoreCase = true)

    companion object {
        fun <T> getErrorApi(): ApiResponseWithOldResult<T> {
            val apiResponse = ApiResponseWithOldResult<T>()
            apiResponse.result = "FAIL"
            return apiResponse
        }
    }
}
