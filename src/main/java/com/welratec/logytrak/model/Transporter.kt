/*
 * Holds one transporter decoded by Gson: its id, its name and the vehicle list read from the
 * "vehicle" key.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Transporter(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("vehicle")
    val alVehicle: ArrayList<DefaultItem> = ArrayList()
) : Serializable
