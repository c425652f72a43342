package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of the login's screen rights: whether the user may view the screen with this id.
 */
data class ScreenRightsItem(
    @SerializedName("screen_id")
    val screenId: Int = 0,
    @SerializedName("is_view")
    val isView: Boolean = false
)
