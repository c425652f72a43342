/*
 * A label and value pair with an Int icon, decoded by Gson from matching keys.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

class ObjectStatusInfoItem(
    @SerializedName("label")
    var label: String = "",
    @SerializedName("value")
    var value: String = "",
    @SerializedName("icon")
    var icon: Int = 0
)
