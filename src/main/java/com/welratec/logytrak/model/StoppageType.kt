package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A kind of stoppage a company offers, such as loading or unloading.
 */
data class StoppageType(
    @SerializedName("value")
    val value: Int = 0,
    @SerializedName("text")
    val text: String = ""
) : Serializable
