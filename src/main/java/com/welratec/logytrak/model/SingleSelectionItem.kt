/*
 * Holds an id and name pair with defaults for both, and is Serializable so it can be passed whole.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SingleSelectionItem(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = ""

) : Serializable
