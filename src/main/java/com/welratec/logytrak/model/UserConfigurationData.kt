package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

/**
 * Which share channels the user has set up. A missing key stays null.
 */
data class UserConfigurationData(
    @SerializedName("is_email_configure")
    val isEmailConfigure: Boolean? = null,
    @SerializedName("is_mobile_configure")
    val isMobileConfigure: Boolean? = null
)
