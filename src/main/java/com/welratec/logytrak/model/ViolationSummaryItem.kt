/*
 * Holds a violation type's id, name and count, which Gson reads from JSON.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets an item pass through Java serialization.
 */
data class ViolationSummaryItem(
    @SerializedName("violation_id") val violationId: Int,
    @SerializedName("violation_name") val violationName: String,
    @SerializedName("count") val count: Int
) : Serializable
