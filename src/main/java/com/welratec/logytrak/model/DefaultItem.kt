/*
 * Holds one Gson-decoded record with an id, name, sap, area code and code.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so absent JSON keys stay 0 or empty.
 */
data class DefaultItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("sap")
    val sap: String = "",
    @SerializedName("area_code")
    val areaCode: String = "",
    @SerializedName("code")
    val code: String = "",

) : Serializable
